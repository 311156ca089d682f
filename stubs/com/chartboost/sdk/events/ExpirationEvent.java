// Stand-in for com.chartboost.sdk.events.ExpirationEvent (Chartboost SDK, not served by the registries).
// The stand-in shows no ad, so this event is never built.
package com.chartboost.sdk.events;

public class ExpirationEvent {}
