/*
 * Drives a text button inside a flexi overlay. proceed sets up a TextView child, wires click
 * actions and, on TV only, focus actions, then sets its text from variable processing in a
 * coroutine and unlocks the content wait state. Actions are split by their onClick flag: a tap
 * runs the flagged ones, and gaining focus runs the rest. executeAction tries a custom-view
 * action, then a close action, then a generic button action, and stops at the first that applies.
 * On mobile, attaching the controller's initial-focus button runs its custom-view click actions
 * ahead of any tap.
 */
package com.valnolio.inthegametv.flexi.components.interact

import android.content.Context
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.domain.useCase.variable.ProcessVariables
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiAction
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.flexi.utils.TextViewUtils
import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.utils.FlexiUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FlexiButtonComponent(context: Context) :
    FlexiBaseComponent<TextView>(
        context,
        TextView(context),
        supportsBorder = true
    ) {

    /**
     * Kept so onDetachedFromWindow can remove the same auto-max-lines listener that proceed
     * registered.
     */
    private var textListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun proceed(
        model: FlexiElement,
        waitOnReady: Boolean,
        mainObjectComponent: FlexiObjectComponent?,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {
        super.proceed(
            model,
            waitOnReady,
            mainObjectComponent,
            gifPlayer,
            flexiPresentation,
            flexiController
        )

        textListener = TextViewUtils.registerAutoMaxLinesListener(childComponent)

        childComponent.includeFontPadding = false

        setupOnClickAction(model.actions)

        if (DeviceUtils.isTV(context)) setupOnFocusAction(model.actions)

        lifecycleScope.launch {
            childComponent.text =
                UseCaseModule.processVariables(ProcessVariables.Param(model.valuePreprocessed))
            // The unlock runs only after the text is assigned, so anything waiting on
            // childContentState sees the final text.
            IFlexiWaitable.tryUnlock(childContentState)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        textListener?.let { TextViewUtils.unregisterAutoMaxLinesListener(childComponent, it) }
    }

    private fun setupOnClickAction(actions: List<FlexiAction>) {
        childComponent.setOnClickListener {
            FlexiUtils.requireOverlay(this).lifecycleScope.launch {
                // Each tap launches in the overlay's scope and runs the onClick actions in list
                // order, one after another, because executeAction suspends.
                actions.filter { it.onClick }.forEach { executeAction(it) }
            }
        }
    }

    private var isInitiallyFocused = false
    private fun setupOnFocusAction(actions: List<FlexiAction>) {
        setChildFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val initialFocus = flexiController?.initialFocus
                // True only on the first focus gain of the controller's initial-focus button;
                // later gains leave the flag unchanged.
                val isFlexiInitialFocus = initialFocus == this && !isInitiallyFocused
                if (isFlexiInitialFocus) {
                    isInitiallyFocused = true
                }
                FlexiUtils.requireOverlay(this).lifecycleScope.launch {
                    // Runs every action not flagged onClick, on every focus gain rather than only
                    // the first.
                    actions.filter { !it.onClick }.forEach { executeAction(it) }
                }
            }
        }
    }

    var isClickActionPreFired = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The filter is lazy, so it runs only when the three checks before it in the condition
        // pass, and the result is reused inside the launch.
        val customViewOnClickActions by lazy {
            model?.actions?.filter { it.type == "customView" && it.onClick } ?: listOf()
        }
        if (!isClickActionPreFired &&
            DeviceUtils.isMobile(context) &&
            flexiController?.initialFocus == this &&
            customViewOnClickActions.isNotEmpty()
        ) {
            FlexiUtils.requireOverlay(this).lifecycleScope.launch {
                customViewOnClickActions.forEach { executeAction(it) }
                // The flag is set only after all pre-fired actions finish.
                isClickActionPreFired = true
            }
        }
    }


    suspend fun executeAction(action: FlexiAction) {
        // Only the close path uses this delay; a missing value gives 0, which skips the wait.
        val animationDelay =
            flexiPresentation?.interactionOptions?.animationOptions?.animationOutTime ?: 0L

        // Defaults to 30 when the presentation has no interaction options.
        val time = flexiPresentation?.interactionOptions?.time ?: 30
        val buttonAction = action.toButtonAction(time)

        // For example, an action of type "close" makes the custom-view check return false and the
        // close check return true, so the generic button action is skipped.
        if (!processCustomViewActionIfAny(action, action.onClick))
            if (!processCloseActionIfAny(action, action.onClick, animationDelay))
                if (buttonAction != null) {
                    flexiController?.sendEngageAnalytics(this, action.onClick)
                    // Falls back to an empty id when there is no flexi.
                    FlexiUtils.requireOverlay(this).handleButtonAction(
                        flexiPresentation?.flexi?.id ?: "", buttonAction, 0L, false
                    )
                }
    }

    private fun processCustomViewActionIfAny(action: FlexiAction?, onClick: Boolean): Boolean {
        if (action?.type == "customView") {
            flexiController?.sendEngageAnalytics(this, onClick)
            // The gallery is keyed by the hex form of this component's hashCode, and the `!!`
            // throws if the action has no value.
            flexiController?.displayGalleryItem(
                Integer.toHexString(this.hashCode()),
                action.value!!.asList()
            )
            return true
        }
        return false
    }

    private suspend fun processCloseActionIfAny(
        action: FlexiAction?,
        onClick: Boolean,
        animationDelay: Long
    ): Boolean {
        if (action?.type == "close") {
            flexiController?.sendEngageAnalytics(this, onClick)
            flexiController?.closeCurrentFlexi()
            if (animationDelay > 0L) {
                // Suspends the caller for the out-animation time, so later actions in the same
                // click or focus loop wait until it ends.
                delay(animationDelay)
            }
            return true
        }
        return false
    }

}
