package talmefen.shoptap.talmefen.helpers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Converts between currency symbols and ISO 4217 codes, and tidies typed prices for the server.
 */
public class CurrencyHelper {

    private static final String DEFAULT_CURRENCY_CODE = "USD";

    private CurrencyHelper() {
    }

    /**
     * The ISO code for a currency symbol, e.g. "€" gives "EUR". A symbol shared by several
     * currencies resolves to the app locale's own currency first ("$" gives "CAD" in Canada),
     * then to the currency written so in the app locale's or US English ("$" gives "USD", "£"
     * "GBP", "¥" "JPY"), then to the first country that writes its currency so ("R$" gives
     * "BRL"). A symbol that is already a code is returned upper-cased. Without any match the app
     * locale's currency is used, or USD.
     */
    public static String currencyCode(String symbol) {
        Locale appLocale = Common.getApplicationLocale();
        Currency localCurrency = currencyOf(appLocale);
        if (!TextUtils.isEmpty(symbol)) {
            String trimmed = symbol.trim();
            try {
                return Currency.getInstance(trimmed.toUpperCase(Locale.US)).getCurrencyCode();
            } catch (IllegalArgumentException e) {
                // Not a code; looked up as a symbol below.
            }

            if (localCurrency != null && trimmed.equals(localCurrency.getSymbol(appLocale))) {
                return localCurrency.getCurrencyCode();
            }
            Collection<Currency> currencies = knownCurrencies();
            for (Locale locale : new Locale[]{appLocale, Locale.US}) {
                for (Currency currency : currencies) {
                    if (trimmed.equals(currency.getSymbol(locale))) {
                        return currency.getCurrencyCode();
                    }
                }
            }
            for (Locale locale : candidateLocales()) {
                Currency currency = currencyOf(locale);
                if (currency != null && trimmed.equals(currency.getSymbol(locale))) {
                    return currency.getCurrencyCode();
                }
            }
        }

        return localCurrency != null ? localCurrency.getCurrencyCode() : DEFAULT_CURRENCY_CODE;
    }

    /**
     * The symbol for an ISO code, e.g. "USD" gives "$" and "GBP" gives "£". When the app locale
     * only knows a letter form ("US$"), the US English sign is used, else the one written where
     * the currency is at home; a currency with no sign anywhere keeps its code ("CHF"). Returns
     * null for a missing or unknown code.
     */
    public static String currencySymbolFromCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        Currency currency;
        try {
            currency = Currency.getInstance(code.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }

        String localSymbol = currency.getSymbol(Common.getApplicationLocale());
        if (!containsLetter(localSymbol)) {
            return localSymbol;
        }
        String usSymbol = currency.getSymbol(Locale.US);
        if (!containsLetter(usSymbol)) {
            return usSymbol;
        }
        for (Locale locale : candidateLocales()) {
            if (currency.equals(currencyOf(locale))) {
                String symbol = currency.getSymbol(locale);
                if (!containsLetter(symbol)) {
                    return symbol;
                }
            }
        }
        return localSymbol;
    }

    /**
     * A typed price in the form the server reads: digits with "." as the only decimal mark and
     * no grouping, e.g. "1.234,50" and "1,234.50" both give "1234.50", "12,99" gives "12.99",
     * "$ 20" gives "20". With both marks the last one is the decimal mark. A mark that appears
     * more than once is grouping ("1.000.000"), and so is a single "," with exactly three digits
     * after it ("1,000" gives "1000"); a single "." is always decimal. Returns an empty string
     * when no digit is left.
     */
    public static String fixFormattingForApiRequest(String price) {
        if (price == null) {
            return "";
        }
        String cleaned = price.replaceAll("[^0-9.,]", "");
        if (!cleaned.matches(".*[0-9].*")) {
            return "";
        }

        int lastComma = cleaned.lastIndexOf(',');
        int lastDot = cleaned.lastIndexOf('.');
        char decimalMark;
        if (lastComma >= 0 && lastDot >= 0) {
            // Both present: whichever comes last separates the decimals.
            decimalMark = lastComma > lastDot ? ',' : '.';
        } else if (lastComma >= 0) {
            decimalMark = isDecimalMark(cleaned, ',') ? ',' : 0;
        } else if (lastDot >= 0) {
            decimalMark = cleaned.indexOf('.') == lastDot ? '.' : 0;
        } else {
            decimalMark = 0;
        }

        StringBuilder result = new StringBuilder();
        int decimalIndex = decimalMark == 0 ? -1 : cleaned.lastIndexOf(decimalMark);
        for (int i = 0; i < cleaned.length(); i++) {
            char c = cleaned.charAt(i);
            if (Character.isDigit(c)) {
                result.append(c);
            } else if (i == decimalIndex) {
                result.append('.');
            }
        }
        // "20." or ".5" are tidied to "20" and "0.5".
        String output = result.toString();
        if (output.endsWith(".")) {
            output = output.substring(0, output.length() - 1);
        }
        if (output.startsWith(".")) {
            output = "0" + output;
        }
        return output;
    }

    /**
     * A comma is a decimal mark when it is the only one and is not followed by exactly three
     * digits.
     */
    private static boolean isDecimalMark(String text, char mark) {
        int index = text.indexOf(mark);
        if (index != text.lastIndexOf(mark)) {
            return false;
        }
        return text.length() - index - 1 != 3;
    }

    /**
     * The app locale, the US, then every locale with a country, in that order.
     */
    private static List<Locale> candidateLocales() {
        List<Locale> locales = new ArrayList<>();
        locales.add(Common.getApplicationLocale());
        locales.add(Locale.US);
        for (Locale locale : Locale.getAvailableLocales()) {
            if (!TextUtils.isEmpty(locale.getCountry())) {
                locales.add(locale);
            }
        }
        return locales;
    }

    /**
     * The currencies of all countries the device knows, ordered by code.
     */
    private static Collection<Currency> knownCurrencies() {
        Map<String, Currency> currencies = new TreeMap<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            Currency currency = currencyOf(locale);
            if (currency != null) {
                currencies.put(currency.getCurrencyCode(), currency);
            }
        }
        return currencies.values();
    }

    /**
     * The currency of a locale's country, or null when it has no country or no currency.
     */
    private static Currency currencyOf(Locale locale) {
        try {
            return Currency.getInstance(locale);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean containsLetter(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetter(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
