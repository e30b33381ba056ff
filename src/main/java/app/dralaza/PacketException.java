/*
 * Unchecked error that the packet parsers catch, marking the packet invalid.
 */
package app.dralaza;

public class PacketException extends RuntimeException {
    public PacketException(String message) {
        super(message);
    }
}
