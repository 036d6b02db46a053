/*
 * Unchecked exception that carries only a message string.
 */
package mergetool.eps;

public class EpsException extends RuntimeException {

    public EpsException(String message) {
        super(message);
    }

}
