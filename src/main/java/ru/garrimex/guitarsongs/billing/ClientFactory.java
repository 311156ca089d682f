/*
 * Factory interface whose create method yields an InvoiceLinker instance.
 */
package ru.garrimex.guitarsongs.billing;

public interface ClientFactory {
    InvoiceLinker create();
}
