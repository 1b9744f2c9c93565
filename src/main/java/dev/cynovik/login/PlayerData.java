package dev.cynovik.login;

/**
 * One player's account: the bcrypt hash of his password.
 */
public class PlayerData {

    /**
     * Only this hash string is kept; PlayerDataManager writes it as is under the UUID.
     */
    private String hashedPassword;

    public PlayerData(String hashedPassword) {
        this.hashedPassword = hashedPassword;
    }

    public String getHashedPassword() {
        return hashedPassword;
    }

    public void setHashedPassword(String hashedPassword) {
        this.hashedPassword = hashedPassword;
    }
}
