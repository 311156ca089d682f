// Stand-in for com.velvovik.adapters.exchange.rendering.models.AdDetails (CAS Exchange rendering SDK, not served by the registries).
// Details of a loaded creative.
package com.velvovik.adapters.exchange.rendering.models;

public class AdDetails {
}
