/*
 * Checks CurrencyHelper under US English: how typed prices are turned into API values, and how
 * currency symbols and codes map to each other.
 */
package talmefen.shoptap.talmefen.helpers;

import org.junit.Test;
import org.robolectric.annotation.Config;

import talmefen.shoptap.talmefen.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The price and currency rules a new note is posted with.
 */
@Config(qualifiers = "en-rUS")
public class CurrencyHelperTest extends AppTest {

    @Test
    public void pricesAreSentWithADotAndNoGrouping() {
        // Both grouping styles give 1234.50; a comma before two digits is a decimal mark, before
        // three digits a thousands separator.
        assertEquals("1234.50", CurrencyHelper.fixFormattingForApiRequest("1.234,50"));
        assertEquals("1234.50", CurrencyHelper.fixFormattingForApiRequest("1,234.50"));
        assertEquals("12.99", CurrencyHelper.fixFormattingForApiRequest("12,99"));
        assertEquals("1000", CurrencyHelper.fixFormattingForApiRequest("1,000"));
        // Symbols and spaces are dropped; text with no digits gives an empty string.
        assertEquals("20", CurrencyHelper.fixFormattingForApiRequest("$ 20"));
        assertEquals("", CurrencyHelper.fixFormattingForApiRequest("free"));
    }

    @Test
    public void symbolsAndCodesMapBothWays() {
        assertEquals("USD", CurrencyHelper.currencyCode("$"));
        assertEquals("GBP", CurrencyHelper.currencyCode("£"));
        assertEquals("EUR", CurrencyHelper.currencyCode("eur"));
        // An empty symbol falls back to USD; an unknown code gives null.
        assertEquals("USD", CurrencyHelper.currencyCode(""));
        assertEquals("£", CurrencyHelper.currencySymbolFromCode("GBP"));
        assertNull(CurrencyHelper.currencySymbolFromCode("XYZ"));
    }
}
