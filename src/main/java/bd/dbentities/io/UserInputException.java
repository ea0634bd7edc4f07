package bd.dbentities.io;

/**
 * Thrown when a request is refused because of what the user gave.
 */
public class UserInputException extends RuntimeException {
    /**
     * Unchecked, so request paths can throw it without declaring it.
     */
    public UserInputException(String message) {
        super(message);
    }
}
