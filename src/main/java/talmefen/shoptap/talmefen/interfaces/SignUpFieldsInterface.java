/*
 * Reports whether sign-up fields have errors and returns those fields.
 */
package talmefen.shoptap.talmefen.interfaces;

import talmefen.shoptap.talmefen.views.IconEditText;

public interface SignUpFieldsInterface {
    boolean hasActiveErrors();
    IconEditText[] getSignUpFields();
}
