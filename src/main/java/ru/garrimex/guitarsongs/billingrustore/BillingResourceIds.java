/*
 * Holds mutable int ids for the RuStore billing code: three written as literals and three read
 * from R.string when the class is initialized.
 */
package ru.garrimex.guitarsongs.billingrustore;

import ru.garrimex.guitarsongs.R;

public abstract class BillingResourceIds {
    public static int res7f1400d2 = 2132017362;
    public static int res7f140422 = 2132018210;
    public static int res7f140423 = 2132018211;

    public static int rustore_installed_error_message = R.string.rustore_installed_error_message;
    public static int rustore_not_authorized_error_message = R.string.rustore_not_authorized_error_message;
    public static int to_login = R.string.to_login;
}
