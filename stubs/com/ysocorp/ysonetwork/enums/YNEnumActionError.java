// Stand-in for com.ysocorp.ysonetwork.enums.YNEnumActionError (YSO Network SDK, not served by the registries).
package com.ysocorp.ysonetwork.enums;

public enum YNEnumActionError { None, NoFill, Timeout, NotInitialized, Unknown }
