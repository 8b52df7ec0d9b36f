/*
 * Checked exception that offers the four standard Exception constructors and passes message and
 * cause straight to the superclass.
 */
package peldario.com.oceansignalsdk.datastructures.ais;

public class InvalidDeviceException extends Exception {
    public InvalidDeviceException() {
        super();
    }

    public InvalidDeviceException(String message) {
        super(message);
    }

    public InvalidDeviceException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidDeviceException(Throwable cause) {
        super(cause);
    }
}
