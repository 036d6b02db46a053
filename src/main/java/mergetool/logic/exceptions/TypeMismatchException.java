/*
 * Checked exception declaring no members; callers get only its type.
 */
package mergetool.logic.exceptions;

public class TypeMismatchException extends Exception {

}
