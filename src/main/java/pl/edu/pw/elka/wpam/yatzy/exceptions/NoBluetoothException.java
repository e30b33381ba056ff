/*
 * A checked exception that adds no members beyond those of Exception.
 */
package pl.edu.pw.elka.wpam.yatzy.exceptions;

public class NoBluetoothException extends Exception {
}
