/*
 * Builds a TV settings dialog that lists video quality choices and playback speeds for a Media3
 * Player and lets a remote user pick one with D-pad focus. The factory stores the player, track
 * selector, config, dismiss callback and optional localized context in fields, and onCreateDialog
 * then binds the containers and fills the quality rows and, when the config allows, the speed
 * rows. Clicking a row writes new track selection or playback parameters to the player, then
 * redraws the check icons in that row's container. onStart posts a sizing pass that measures the
 * content and caps the dialog height. Dismissal runs the stored callback.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

/**
 * TV DialogFragment for player settings (Quality, Speed)
 * with focus handling for remote navigation
 */
class TVSettingsDialog : DialogFragment() {

    /**
     * When null, setupQualityOptions, selectQuality and selectSpeed return early, and the speed
     * check falls back to 1.0.
     */
    private var player: Player? = null
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Decides whether the speed section is shown. A null config makes shouldShowSpeedOptions
     * return true, because null type is neither VOD nor LIVE.
     */
    private var msConfig: MediastreamPlayerConfig? = null
    private var onDismissCallback: (() -> Unit)? = null
    /**
     * Used for strings, row inflation and icon colors. The Dialog itself is still built on
     * requireContext().
     */
    private var localizedContext: Context? = null

    /**
     * Assigned in onCreateDialog before any setup call reads them. The add and update methods rely
     * on that order.
     */
    private lateinit var qualityContainer: LinearLayout
    private lateinit var speedContainer: LinearLayout
    private lateinit var speedSectionHeader: TextView

    // Use localized context if available, otherwise fall back to requireContext()
    private fun getContextToUse(): Context {
        return localizedContext ?: requireContext()
    }

    companion object {
        fun newInstance(
            player: Player,
            trackSelector: DefaultTrackSelector?,
            msConfig: MediastreamPlayerConfig?,
            onDismiss: () -> Unit,
            localizedContext: Context? = null
        ): TVSettingsDialog {
            return TVSettingsDialog().apply {
                this.player = player
                this.trackSelector = trackSelector
                this.msConfig = msConfig
                this.onDismissCallback = onDismiss
                this.localizedContext = localizedContext
            }
        }
    }

    /**
     * A height of -1 with a null trackGroup marks the Auto row. Each instance is stored as its row
     * view's tag, and updateQualitySelection reads it back.
     */
    data class QualityOption(
        val label: String,
        val height: Int,
        val trackGroup: TrackGroup?,
        val trackIndex: Int,
        val isSelected: Boolean
    )

    data class SpeedOption(
        val label: String,
        val speed: Float
    )

    /**
     * The containers and header must be bound before setupQualityOptions and setupSpeedOptions
     * run, since both add rows into them.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.TVSettingsDialogTheme)

        dialog.setContentView(R.layout.tv_settings_dialog)

        val dialogWidthPx = resources.getDimensionPixelSize(R.dimen.tv_settings_dialog_width)
        dialog.window?.apply {
            setLayout(dialogWidthPx, WindowManager.LayoutParams.WRAP_CONTENT)
            // Anchors the fixed-width panel to the top-right corner rather than centering it.
            setGravity(Gravity.TOP or Gravity.END)
        }

        // Get containers
        qualityContainer = dialog.findViewById(R.id.quality_options_container)
        speedContainer = dialog.findViewById(R.id.speed_options_container)
        val qualityHeader = dialog.findViewById<TextView>(R.id.quality_header)
        speedSectionHeader = dialog.findViewById(R.id.speed_section_header)

        // Set localized text for headers (use getContextToUse() for localization)
        qualityHeader?.text = getContextToUse().getString(R.string.quality)
        speedSectionHeader.text = getContextToUse().getString(R.string.speed)

        // Setup options
        setupQualityOptions()
        setupSpeedOptions()

        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Posting defers sizing until the root has been attached and laid out once.
        dialog?.findViewById<FrameLayout>(R.id.tv_settings_root)?.post {
            applyTvSettingsDialogWindowSizing()
        }
    }

    private fun applyTvSettingsDialogWindowSizing() {
        val dlg = dialog ?: return
        val rootFrame = dlg.findViewById<FrameLayout>(R.id.tv_settings_root) ?: return
        val scroll = dlg.findViewById<ScrollView>(R.id.tv_settings_scroll) ?: return
        // Any missing view makes the sizing silently skip, leaving the window at the width set in
        // onCreateDialog.
        val content = scroll.getChildAt(0) ?: return

        val targetWidthPx = resources.getDimensionPixelSize(R.dimen.tv_settings_dialog_width)
        content.measure(
            View.MeasureSpec.makeMeasureSpec(targetWidthPx, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Measures the content at the exact panel width with unbounded height, then caps it at 88%
        // of the screen. Example on a 1080px-tall display: the cap is 950. Content of 900 plus 40
        // padding gives 940; content of 1200 gives 950 and the ScrollView handles the rest.
        val desiredHeightPx = (scroll.paddingTop + scroll.paddingBottom + content.measuredHeight).coerceAtMost(
            (resources.displayMetrics.heightPixels * 0.88f).toInt()
        )

        val frameParams = rootFrame.layoutParams
        // Keeps the height at least 1 even when the content measures 0.
        frameParams.height = desiredHeightPx.coerceAtLeast(1)
        frameParams.width = targetWidthPx
        rootFrame.layoutParams = frameParams

        // The cast requires the ScrollView's parent to be a FrameLayout.
        val scrollParams = scroll.layoutParams as FrameLayout.LayoutParams
        scrollParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        scrollParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        scroll.layoutParams = scrollParams

        rootFrame.requestLayout()
        dlg.window?.setLayout(targetWidthPx, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun setupQualityOptions() {
        val player = this.player ?: return
        val tracks = player.currentTracks
        val trackSelectionParameters = player.trackSelectionParameters

        val qualityOptions = mutableListOf<QualityOption>()

        // Check if auto is selected (no video track overrides)
        var hasVideoOverride = false
        val currentOverrides = trackSelectionParameters.overrides
        for (entry in currentOverrides.entries) {
            for (group in tracks.groups) {
                if (group.type == C.TRACK_TYPE_VIDEO && group.mediaTrackGroup == entry.key) {
                    hasVideoOverride = true
                    break
                }
            }
            if (hasVideoOverride) break
        }

        // Add "Auto" option
        qualityOptions.add(
            QualityOption(
                label = getContextToUse().getString(R.string.auto),
                height = -1,
                trackGroup = null,
                trackIndex = -1,
                isSelected = !hasVideoOverride
            )
        )

        // Find all video track groups
        for (group in tracks.groups) {
            if (group.type == C.TRACK_TYPE_VIDEO) {
                val trackGroup = group.mediaTrackGroup
                val uniqueHeights = mutableSetOf<Int>()

                // Heights are deduplicated per group, and the first index with each height wins.
                // Example: indices 0:1080, 1:720, 2:1080 produce 1080p at index 0 and 720p at
                // index 1. Heights of 0 or less are skipped. The same height in two groups yields
                // two rows.
                for (i in 0 until trackGroup.length) {
                    val format = trackGroup.getFormat(i)

                    if (format.height > 0 && !uniqueHeights.contains(format.height)) {
                        uniqueHeights.add(format.height)
                        val label = "${format.height}p"

                        // Check if this quality is currently selected
                        var isSelected = false
                        // A row is marked only if an override lists this exact index, so an
                        // override pointing at a skipped duplicate index marks no row.
                        for (overrideEntry in trackSelectionParameters.overrides.values) {
                            if (overrideEntry.mediaTrackGroup == trackGroup &&
                                overrideEntry.trackIndices.contains(i)
                            ) {
                                isSelected = true
                                break
                            }
                        }

                        qualityOptions.add(
                            QualityOption(
                                label = label,
                                height = format.height,
                                trackGroup = trackGroup,
                                trackIndex = i,
                                isSelected = isSelected
                            )
                        )
                    }
                }
            }
        }

        // Sort by height descending (highest first), but keep Auto at top
        qualityOptions.sortWith(compareBy<QualityOption> { it.height != -1 }.thenByDescending { it.height })

        qualityOptions.forEach { option ->
            addQualityOption(option)
        }
    }

    private fun setupSpeedOptions() {
        if (!shouldShowSpeedOptions()) {
            speedSectionHeader.visibility = View.GONE
            speedContainer.visibility = View.GONE
            return
        }

        // Falls back to 1.0 when there is no player, so Normal gets the check.
        val currentSpeed = player?.playbackParameters?.speed ?: 1.0f

        val speedOptions = arrayOf(
            SpeedOption(getContextToUse().getString(R.string.speed_05x), 0.5f),
            SpeedOption(getContextToUse().getString(R.string.normal), 1.0f),
            SpeedOption(getContextToUse().getString(R.string.speed_15x), 1.5f),
            SpeedOption(getContextToUse().getString(R.string.speed_2x), 2.0f)
        )

        speedOptions.forEach { option ->
            addSpeedOption(option, currentSpeed)
        }
    }

    private fun addQualityOption(option: QualityOption) {
        val inflater = LayoutInflater.from(getContextToUse())
        val optionView = inflater.inflate(R.layout.tv_setting_option_item, qualityContainer, false)

        val optionText = optionView.findViewById<TextView>(R.id.option_text)
        val checkIcon = optionView.findViewById<ImageView>(R.id.check_icon)

        optionText.text = option.label
        checkIcon.visibility = if (option.isSelected) View.VISIBLE else View.GONE

        optionView.tag = option

        // Handle focus to change check icon color
        optionView.setOnFocusChangeListener { _, hasFocus ->
            if (checkIcon.visibility == View.VISIBLE) {
                checkIcon.setColorFilter(
                    if (hasFocus) {
                        getContextToUse().getColor(android.R.color.black)
                    } else {
                        getContextToUse().getColor(R.color.white)
                    }
                )
            }
        }

        optionView.setOnClickListener {
            selectQuality(option)
        }

        // Request focus if this is the selected option
        if (option.isSelected) {
            optionView.post {
                optionView.requestFocus()
            }
        }

        qualityContainer.addView(optionView)
    }

    private fun addSpeedOption(option: SpeedOption, currentSpeed: Float) {
        val inflater = LayoutInflater.from(getContextToUse())
        val optionView = inflater.inflate(R.layout.tv_setting_option_item, speedContainer, false)

        val optionText = optionView.findViewById<TextView>(R.id.option_text)
        val checkIcon = optionView.findViewById<ImageView>(R.id.check_icon)

        optionText.text = option.label
        // Uses a 0.1 tolerance instead of exact float equality. Example: 1.05 checks Normal, while
        // 1.25 is 0.25 from both 1.0 and 1.5, so no row is checked.
        val isSelected = Math.abs(currentSpeed - option.speed) < 0.1f
        checkIcon.visibility = if (isSelected) View.VISIBLE else View.GONE

        // updateSpeedSelection reads this Float tag to find matching rows.
        optionView.tag = option.speed

        // Handle focus to change check icon color
        optionView.setOnFocusChangeListener { _, hasFocus ->
            if (checkIcon.visibility == View.VISIBLE) {
                checkIcon.setColorFilter(
                    if (hasFocus) {
                        getContextToUse().getColor(android.R.color.black)
                    } else {
                        getContextToUse().getColor(R.color.white)
                    }
                )
            }
        }

        optionView.setOnClickListener {
            selectSpeed(option.speed)
        }

        // Request focus if this is the selected option
        if (isSelected) {
            optionView.post {
                optionView.requestFocus()
            }
        }

        speedContainer.addView(optionView)
    }

    private fun selectQuality(option: QualityOption) {
        val player = this.player ?: return

        val builder = player.trackSelectionParameters.buildUpon()
        // Clearing all video overrides is what Auto means. Overrides of other track types are
        // preserved.
        builder.clearOverridesOfType(C.TRACK_TYPE_VIDEO)

        // A specific height pins exactly one track index of its group.
        if (option.height != -1 && option.trackGroup != null) {
            builder.addOverride(
                TrackSelectionOverride(option.trackGroup, listOf(option.trackIndex))
            )
        }

        player.trackSelectionParameters = builder.build()

        // Update UI selection
        updateQualitySelection(option)
    }

    private fun selectSpeed(speed: Float) {
        val player = this.player ?: return

        val newParams = player.playbackParameters.withSpeed(speed)
        player.playbackParameters = newParams

        // Update UI selection
        updateSpeedSelection(speed)
    }

    /**
     * Rows are matched by height alone, not by group or index, and the loop stops at the first
     * match. If two groups share a height, the earlier row in sorted order gets the check.
     */
    private fun updateQualitySelection(selectedOption: QualityOption) {
        // Uncheck all quality options
        for (i in 0 until qualityContainer.childCount) {
            val child = qualityContainer.getChildAt(i)
            val checkIcon = child.findViewById<ImageView>(R.id.check_icon)
            checkIcon.visibility = View.GONE
        }

        // Find and check the selected option
        for (i in 0 until qualityContainer.childCount) {
            val child = qualityContainer.getChildAt(i)
            val option = child.tag as? QualityOption

            // Auto matches only the row whose height is -1.
            if (option != null &&
                (if (selectedOption.height == -1) {
                    option.height == -1
                } else {
                    option.height == selectedOption.height
                })
            ) {
                val checkIcon = child.findViewById<ImageView>(R.id.check_icon)
                checkIcon.visibility = View.VISIBLE
                checkIcon.setColorFilter(
                    if (child.hasFocus()) {
                        getContextToUse().getColor(android.R.color.black)
                    } else {
                        getContextToUse().getColor(R.color.white)
                    }
                )
                break
            }
        }
    }

    /**
     * No break here, so every row within 0.1 of the speed is checked. With the fixed 0.5 steps,
     * that is at most one row.
     */
    private fun updateSpeedSelection(selectedSpeed: Float) {
        // Uncheck all speed options
        for (i in 0 until speedContainer.childCount) {
            val child = speedContainer.getChildAt(i)
            val checkIcon = child.findViewById<ImageView>(R.id.check_icon)
            checkIcon.visibility = View.GONE
        }

        // Check every option matching the selected speed
        for (i in 0 until speedContainer.childCount) {
            val child = speedContainer.getChildAt(i)
            val tag = child.tag
            if (tag is Float && Math.abs(tag - selectedSpeed) < 0.1f) {
                val checkIcon = child.findViewById<ImageView>(R.id.check_icon)
                checkIcon.visibility = View.VISIBLE
                checkIcon.setColorFilter(
                    if (child.hasFocus()) {
                        getContextToUse().getColor(android.R.color.black)
                    } else {
                        getContextToUse().getColor(R.color.white)
                    }
                )
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the framework's own dismissal handling.
        onDismissCallback?.invoke()
    }

    /**
     * True only when dvrStart and dvrEnd are both non-null and non-empty.
     */
    private fun isVodCase(): Boolean {
        return !msConfig?.dvrStart.isNullOrEmpty() &&
                !msConfig?.dvrEnd.isNullOrEmpty()
    }

    /**
     * VOD, or any type with both DVR bounds set, shows speeds. LIVE without both bounds returns
     * false: it hits the explicit check when dvr is false or null, and the final line when dvr is
     * true. Every other type, including a null config, shows speeds.
     */
    private fun shouldShowSpeedOptions(): Boolean {
        if (msConfig?.type == MediastreamPlayerConfig.VideoTypes.VOD) return true
        if (isVodCase()) return true
        if (
            msConfig?.type == MediastreamPlayerConfig.VideoTypes.LIVE && !(
                msConfig?.dvr ?: false
            )
            ) return false
        return msConfig?.type != MediastreamPlayerConfig.VideoTypes.LIVE
    }
}
