package ru.garrimex.concurrency.observable

/**
 * Обёртка, выставляющая protected методы AbstractObservable как public.
 */
class ObservableSubject(name: String, v:Any?=null) : AbstractObservable() {
private val label = name

    /**
     * The initial value is stored without notifying anyone; a null one replays nothing.
     */
    init {
        setValueSilently(v)
    }

    override fun onObserverRemoved() {
        // Невозможно отсоединиться от ObervableSubject, он пережствует dispose() всех своих подписчиков
        // Он живет, пока жива переменная, которая на него ссылается, но отсоединяться реактивно больше не может
    }

    val value: Any? get() = currentValue()


    fun emitValue(o:Any?){
        emitNext(o)

    }

    fun emitError(e:Exception){
        notifyError(e)
    }

}
