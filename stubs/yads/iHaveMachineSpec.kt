// Stand-in for yads.iHaveMachineSpec (an internal interface of Yandex Mobile Ads, not served by
// the registries): a state that describes itself in the SDK's machine-readable form.
package yads

interface iHaveMachineSpec {
    fun describe(): String
}
