package com.velvovik.internal

import java.lang.ref.WeakReference

/**
 * Holds a weak reference that can be swapped or cleared.
 */
class WeakAdapterHolder(@JvmField var reference: WeakReference<*>?)
