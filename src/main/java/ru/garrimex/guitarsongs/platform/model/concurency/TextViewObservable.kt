/*
 * Turns edits to a TextView into a stream of strings: a TextWatcher puts each new text into an
 * internal subject, and a subscription re-emits it through this observable. dispose tears down the
 * base observable first, then the subject, then removes the watcher from the view.
 */
package ru.garrimex.guitarsongs.platform.model.concurency

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import ru.garrimex.concurrency.observable.AbstractObservable
import ru.garrimex.concurrency.observable.ObservableSubject

class TextViewObservable(private val view: TextView) : AbstractObservable<String>() {

    private val subject = ObservableSubject<String>("tvtos")
    private val watcher = TextChangeListener(subject)

    init {
        view.addTextChangedListener(watcher)
        subject.subscribeNext { forwardResult(this, it) }
    }

    override fun dispose() {
        super.dispose()
        subject.dispose()
        view.removeTextChangedListener(watcher)
    }

    companion object {
        private fun forwardResult(observable: TextViewObservable, result: String) {
            observable.emitNext(result)
        }
    }

    class TextChangeListener(
        private val subject: ObservableSubject<String>
    ) : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Changes that arrive once the subject is disposed are dropped, so nothing is set on a
            // closed subject.
            if (!subject.isDisposed()) subject.set(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable) {
        }
    }
}
