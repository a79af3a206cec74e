/*
 * Abstract base implementing SheetCallback that adds no members of its own.
 */
package app.sidesheet;

public abstract class BaseSideSheetCallback implements SheetCallback {
}
