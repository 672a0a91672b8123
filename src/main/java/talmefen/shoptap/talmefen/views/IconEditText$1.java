/*
 * Declares an empty package-private class with no fields or methods.
 */
package talmefen.shoptap.talmefen.views;

class IconEditText$1 {}
