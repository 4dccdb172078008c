/*
 * Wraps a Flexi element's child view in a frame that is also its own lifecycle owner and a
 * waitable. The lifecycle sits at CREATED from construction and moves to RESUMED while attached to
 * a window, then back on detach. Observers bound to it therefore run only while the view is on
 * screen. proceed stores the element, presentation and controller. When asked, it also locks the
 * content mutex, which a subclass later releases with IFlexiWaitable.tryUnlock.
 */
package com.valnolio.inthegametv.flexi.components.base

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import kotlinx.coroutines.sync.Mutex

/**
 * A Flexi element's view: it holds the child view of type T and is resumed while attached.
 */
abstract class FlexiBaseComponent<T : View>(
    context: Context,
    val childComponent: T,
    val supportsBorder: Boolean = false
) : FrameLayout(context), LifecycleOwner, IFlexiWaitable {

    /**
     * Owned by this view and moved only by its own attach and detach callbacks.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    /**
     * Starts unlocked, so a component that does not wait counts as ready at once.
     */
    override val childContentState = Mutex()

    var model: FlexiElement? = null
        private set
    var flexiController: FlexiController? = null
        private set
    var flexiPresentation: FlexiMainComponent.FlexiPresentation? = null
        private set

    init {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        addView(childComponent, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Shows [model]; with [waitOnReady] the content state stays locked until the subclass unlocks it. */
    open fun proceed(
        model: FlexiElement,
        waitOnReady: Boolean,
        mainObjectComponent: FlexiObjectComponent?,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {
        this.model = model
        this.flexiPresentation = flexiPresentation
        this.flexiController = flexiController
        // tryLock never suspends. If an earlier proceed already locked the mutex, it stays locked
        // and the call returns false instead of locking twice.
        if (waitOnReady) childContentState.tryLock()
    }

    fun setChildFocusChangeListener(listener: View.OnFocusChangeListener) {
        // Made focusable so the focus listener can actually fire.
        childComponent.isFocusable = true
        childComponent.onFocusChangeListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }
}
