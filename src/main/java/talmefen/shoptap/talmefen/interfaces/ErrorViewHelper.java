/*
 * Takes error text to display and returns an error tag string.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface ErrorViewHelper {
    void setErrorText(String errorText);
    String getErrorTag();
}
