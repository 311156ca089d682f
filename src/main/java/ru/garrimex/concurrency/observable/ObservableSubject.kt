package ru.garrimex.concurrency.observable

/**
 * Обёртка, выставляющая protected методы AbstractObservable как public.
 */
class ObservableSubject<T>(name: String, v:T?=null) : AbstractObservable<T>() {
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

    val value: T? get() = currentValue()


    fun set(o:T){
        emitNext(o)

    }

    fun setError(e:Exception){
        notifyError(e)
    }

}
