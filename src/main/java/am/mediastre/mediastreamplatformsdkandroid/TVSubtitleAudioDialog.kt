/*
 * Shows a side panel that lists a player's text and audio tracks as focusable rows and writes the
 * chosen track back into the player's track selection parameters. newInstance injects the player,
 * an optional DefaultTrackSelector, a dismiss callback and an optional localized context, and
 * onViewCreated then builds both lists from that state. Tracks come from the selector's mapped
 * track info when it is available, otherwise from the player's current tracks. Each row keeps its
 * option in the view tag; a click rebuilds the parameters and then redraws the checkmarks by
 * scanning those tags, and dismissal forwards to the callback.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.MappingTrackSelector
import java.util.Locale

/**
 * TV-specific subtitle and audio dialog with side navigation.
 * Allows selecting subtitles and audio tracks for ExoPlayer.
 */
class TVSubtitleAudioDialog : DialogFragment() {
    /**
     * Set only through newInstance; if the fragment is created through its no-argument constructor
     * this stays null, and both setup methods return without adding rows.
     */
    private var player: Player? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var onDismissCallback: (() -> Unit)? = null
    /**
     * When non-null, this context supplies every label string, the row inflater and the check tint
     * colours, so the text can follow a language other than the host's.
     */
    private var localizedContext: Context? = null
    
    /**
     * Assigned in onViewCreated; the add and update methods read these, so they must only run
     * after the view exists.
     */
    private lateinit var subtitleContainer: LinearLayout
    private lateinit var audioContainer: LinearLayout
    
    /**
     * Prefers the injected localized context and falls back to the fragment's own context, which
     * throws if the fragment is not attached.
     */
    private fun getContextToUse(): Context {
        return localizedContext ?: requireContext()
    }

    companion object {
        /**
         * Stores the arguments directly in fields rather than in a Bundle, so they live only as
         * long as this dialog instance.
         */
        fun newInstance(
            player: Player,
            trackSelector: DefaultTrackSelector?,
            onDismiss: () -> Unit,
            localizedContext: Context? = null
        ): TVSubtitleAudioDialog {
            val dialog = TVSubtitleAudioDialog()
            dialog.player = player
            dialog.trackSelector = trackSelector
            dialog.onDismissCallback = onDismiss
            dialog.localizedContext = localizedContext
            return dialog
        }
    }

    /**
     * The "off" row is marked by a null trackGroup with trackIndex -1. A real track is identified
     * by its group plus its index inside that group.
     */
    data class SubtitleOption(
        val label: String,
        val trackGroup: TrackGroup?,
        val trackIndex: Int,
        val isSelected: Boolean
    )
    
    /**
     * A null trackGroup with trackIndex -1 marks the "auto" row, which means no audio override.
     */
    data class AudioOption(
        val label: String,
        val trackGroup: TrackGroup?,
        val trackIndex: Int,
        val isSelected: Boolean
    )

    /**
     * Builds a themed dialog whose width comes from a dimension resource and whose height fills
     * the screen, pinned to the end edge so it acts as a side panel.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.TVSettingsDialogTheme)
        dialog.setContentView(R.layout.tv_subtitle_audio_dialog)
        
        dialog.window?.apply {
            setLayout(
                resources.getDimensionPixelSize(R.dimen.tv_settings_dialog_width),
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setGravity(android.view.Gravity.END or android.view.Gravity.FILL_VERTICAL)
        }
        
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view returned here is the one onViewCreated receives and searches for the containers
        // and headers.
        return inflater.inflate(R.layout.tv_subtitle_audio_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        subtitleContainer = view.findViewById(R.id.subtitle_options_container)
        audioContainer = view.findViewById(R.id.audio_options_container)
        
        // Set localized header texts using getString with localized context
        view.findViewById<TextView>(R.id.subtitles_header)?.text = getContextToUse().getString(R.string.subtitles)
        view.findViewById<TextView>(R.id.audio_header)?.text = getContextToUse().getString(R.string.audio)
        
        // Subtitles are built before audio, so if both lists have a selected row, the audio row's
        // posted focus request is queued after the subtitle row's.
        setupSubtitleOptions()
        setupAudioOptions()
    }

    private fun setupSubtitleOptions() {
        // Returns early when no player was injected, which leaves both the header and the empty
        // container in place.
        val currentPlayer = player ?: return
        val currentTrackSelector = trackSelector
        val trackSelectionParameters = currentPlayer.trackSelectionParameters
        
        val subtitleOptions = mutableListOf<SubtitleOption>()
        
        // Check if subtitles are disabled
        val subtitlesDisabled = trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)
        // The Off row is always first and is checked only when the text type is disabled. With
        // text enabled and no text track active, no row in the list is checked.
        subtitleOptions.add(SubtitleOption(
            label = getContextToUse().getString(R.string.off),
            trackGroup = null,
            trackIndex = -1,
            isSelected = subtitlesDisabled
        ))
        
        // Get subtitle tracks from track selector
        val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo? = currentTrackSelector?.currentMappedTrackInfo
        
        // Mapped info is null when no selector was passed or when it has not mapped tracks yet.
        // Each text renderer is walked separately, so a group exposed by two renderers would be
        // listed twice.
        if (mappedTrackInfo != null) {
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                    val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                    for (groupIndex in 0 until trackGroups.length) {
                        val trackGroup = trackGroups[groupIndex]
                        for (trackIndex in 0 until trackGroup.length) {
                            val format = trackGroup.getFormat(trackIndex)
                            val label = getTrackDisplayName(format)
                            // Marks the row as selected if it is overridden or currently playing,
                            // so a track picked automatically still shows a check.
                            val isSelected = isTrackSelected(trackGroup, trackIndex, trackSelectionParameters, currentPlayer.currentTracks)
                            subtitleOptions.add(SubtitleOption(
                                label = label,
                                trackGroup = trackGroup,
                                trackIndex = trackIndex,
                                isSelected = isSelected
                            ))
                        }
                    }
                }
            }
        } else {
            // Fallback: use player's current tracks
            val currentTracks = currentPlayer.currentTracks
            // The fallback lists only the groups the player currently reports, each track of each
            // text group in order.
            currentTracks.groups.forEach { group ->
                if (group.type == C.TRACK_TYPE_TEXT) {
                    val trackGroup = group.mediaTrackGroup
                    for (trackIndex in 0 until trackGroup.length) {
                        val format = trackGroup.getFormat(trackIndex)
                        val label = getTrackDisplayName(format)
                        val isSelected = isTrackSelected(trackGroup, trackIndex, trackSelectionParameters, currentPlayer.currentTracks)
                        subtitleOptions.add(SubtitleOption(
                            label = label,
                            trackGroup = trackGroup,
                            trackIndex = trackIndex,
                            isSelected = isSelected
                        ))
                    }
                }
            }
        }
        
        // Rows are added in list order, so Off stays at the top, followed by tracks in renderer,
        // group and track order.
        subtitleOptions.forEach { option ->
            addSubtitleOption(option)
        }
    }
    
    private fun setupAudioOptions() {
        val currentPlayer = player ?: return
        val currentTrackSelector = trackSelector
        val trackSelectionParameters = currentPlayer.trackSelectionParameters
        
        val audioOptions = mutableListOf<AudioOption>()
        
        // Check if no audio track is explicitly selected (first option)
        val noAudioSelected = trackSelectionParameters.overrides.isEmpty() ||
                !trackSelectionParameters.overrides.any { (trackGroup, _) ->
                    currentPlayer.currentTracks.groups.any { group ->
                        group.type == C.TRACK_TYPE_AUDIO && group.mediaTrackGroup == trackGroup
                    }
                }
        
        // Auto is checked when no override key matches an audio group in the current tracks. For
        // example, a single override on a text group leaves overrides non-empty but still checks
        // Auto.
        audioOptions.add(AudioOption(
            label = getContextToUse().getString(R.string.auto),
            trackGroup = null,
            trackIndex = -1,
            isSelected = noAudioSelected
        ))
        
        // Get audio tracks from track selector
        val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo? = currentTrackSelector?.currentMappedTrackInfo
        
        if (mappedTrackInfo != null) {
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
                    val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                    for (groupIndex in 0 until trackGroups.length) {
                        val trackGroup = trackGroups[groupIndex]
                        for (trackIndex in 0 until trackGroup.length) {
                            val format = trackGroup.getFormat(trackIndex)
                            val label = getTrackDisplayName(format)
                            // Audio rows count as selected only through an explicit override,
                            // unlike subtitles. While Auto is in effect, only the Auto row is
                            // checked, even though some audio track is playing.
                            val isSelected = trackSelectionParameters.overrides.values.any { override ->
                                override.mediaTrackGroup == trackGroup && override.trackIndices.contains(trackIndex)
                            }
                            audioOptions.add(AudioOption(
                                label = label,
                                trackGroup = trackGroup,
                                trackIndex = trackIndex,
                                isSelected = isSelected
                            ))
                        }
                    }
                }
            }
        } else {
            // Fallback: use player's current tracks
            val currentTracks = currentPlayer.currentTracks
            currentTracks.groups.forEach { group ->
                if (group.type == C.TRACK_TYPE_AUDIO) {
                    val trackGroup = group.mediaTrackGroup
                    for (trackIndex in 0 until trackGroup.length) {
                        val format = trackGroup.getFormat(trackIndex)
                        val label = getTrackDisplayName(format)
                        val isSelected = trackSelectionParameters.overrides.values.any { override ->
                            override.mediaTrackGroup == trackGroup && override.trackIndices.contains(trackIndex)
                        }
                        audioOptions.add(AudioOption(
                            label = label,
                            trackGroup = trackGroup,
                            trackIndex = trackIndex,
                            isSelected = isSelected
                        ))
                    }
                }
            }
        }
        
        audioOptions.forEach { option ->
            addAudioOption(option)
        }
    }

    /**
     * Prefers the format's label, then the language code's display name in the default locale,
     * then a localized "unknown". For example, a null label with language "fr" yields "French"
     * under an English default locale.
     */
    private fun getTrackDisplayName(format: Format): String {
        val language = format.language
        val label = format.label
        
        return when {
            label != null && !label.isEmpty() -> label
            language != null && !language.isEmpty() -> {
                val locale = Locale(language)
                locale.displayLanguage
            }
            else -> getContextToUse().getString(R.string.unknown)
        }
    }

    /**
     * First checks for an override containing this index in an equal group. Otherwise it looks for
     * a text-typed group in the current tracks that equals this group and has this index selected,
     * so a match on this second path applies to text tracks only.
     */
    private fun isTrackSelected(
        trackGroup: TrackGroup,
        trackIndex: Int,
        currentParameters: TrackSelectionParameters,
        currentTracks: Tracks
    ): Boolean {
        // Check if this track is in the overrides
        val isOverridden = currentParameters.overrides.values.any { override ->
            override.mediaTrackGroup == trackGroup && override.trackIndices.contains(trackIndex)
        }
        if (isOverridden) return true
        
        // Check if this track is currently selected in ExoPlayer
        val currentGroups = currentTracks.groups
        for (group in currentGroups) {
            if (group.type == C.TRACK_TYPE_TEXT &&
                group.mediaTrackGroup == trackGroup &&
                group.isTrackSelected(trackIndex)) {
                return true
            }
        }
        
        return false
    }

    /**
     * Inflates a row with the localized inflater, shows the check only for a selected option and
     * keeps the option in the tag so updateSubtitleSelection can match rows later.
     */
    private fun addSubtitleOption(option: SubtitleOption) {
        val inflater = LayoutInflater.from(getContextToUse())
        val optionView = inflater.inflate(R.layout.tv_setting_option_item, subtitleContainer, false)
        
        val optionText = optionView.findViewById<TextView>(R.id.option_text)
        val checkIcon = optionView.findViewById<ImageView>(R.id.check_icon)
        
        optionText.text = option.label
        checkIcon.visibility = if (option.isSelected) View.VISIBLE else View.GONE
        
        optionView.tag = option
        // The visibility is read when focus changes, not when the row is built, so the tint
        // follows checks moved later by updateSubtitleSelection. A focused row gets a black check,
        // an unfocused one a white check.
        optionView.setOnFocusChangeListener { _, hasFocus ->
            if (checkIcon.visibility == View.VISIBLE) {
                checkIcon.setColorFilter(
                    if (hasFocus) getContextToUse().getColor(android.R.color.black) else getContextToUse().getColor(R.color.white)
                )
            }
        }
        
        optionView.setOnClickListener {
            selectSubtitle(option)
        }
        
        if (option.isSelected) {
            // The focus request is posted because the view is added to the container only after
            // this point. Running it later lets it target an attached view.
            optionView.post { optionView.requestFocus() }
        }
        
        subtitleContainer.addView(optionView)
    }
    
    /**
     * Mirrors addSubtitleOption for the audio container, but a click calls selectAudio instead.
     */
    private fun addAudioOption(option: AudioOption) {
        val inflater = LayoutInflater.from(getContextToUse())
        val optionView = inflater.inflate(R.layout.tv_setting_option_item, audioContainer, false)
        
        val optionText = optionView.findViewById<TextView>(R.id.option_text)
        val checkIcon = optionView.findViewById<ImageView>(R.id.check_icon)
        
        optionText.text = option.label
        checkIcon.visibility = if (option.isSelected) View.VISIBLE else View.GONE
        
        optionView.tag = option
        optionView.setOnFocusChangeListener { _, hasFocus ->
            if (checkIcon.visibility == View.VISIBLE) {
                checkIcon.setColorFilter(
                    if (hasFocus) getContextToUse().getColor(android.R.color.black) else getContextToUse().getColor(R.color.white)
                )
            }
        }
        
        optionView.setOnClickListener {
            selectAudio(option)
        }
        
        if (option.isSelected) {
            optionView.post { optionView.requestFocus() }
        }
        
        audioContainer.addView(optionView)
    }

    /**
     * Starts from the current parameters and clears text overrides first, so at most one text
     * override remains. For example, picking track 1 of group G gives text enabled plus an
     * override G→[1], while picking Off gives text disabled and no text override.
     */
    private fun selectSubtitle(option: SubtitleOption) {
        val currentPlayer = player ?: return
        val trackSelectionParameters = currentPlayer.trackSelectionParameters.buildUpon()
        
        trackSelectionParameters.clearOverridesOfType(C.TRACK_TYPE_TEXT)
        
        if (option.trackGroup == null) {
            // Disable subtitles
            trackSelectionParameters.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
        } else {
            // Enable subtitles
            trackSelectionParameters.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            trackSelectionParameters.addOverride(
                TrackSelectionOverride(option.trackGroup, listOf(option.trackIndex))
            )
        }
        
        // Assigning new parameters asks the player to reselect tracks. The UI is updated right
        // after, without waiting for the player's result.
        currentPlayer.trackSelectionParameters = trackSelectionParameters.build()
        
        // Update selection UI
        updateSubtitleSelection(option)
    }
    
    /**
     * Clears any earlier audio override so only the new choice applies. Picking Auto leaves audio
     * overrides empty; audio is never disabled here.
     */
    private fun selectAudio(option: AudioOption) {
        val currentPlayer = player ?: return
        val trackSelectionParameters = currentPlayer.trackSelectionParameters.buildUpon()
        
        // Clear existing audio overrides
        trackSelectionParameters.clearOverridesOfType(C.TRACK_TYPE_AUDIO)
        
        if (option.trackGroup != null) {
            // Select specific audio track
            trackSelectionParameters.addOverride(
                TrackSelectionOverride(option.trackGroup, listOf(option.trackIndex))
            )
        }
        // If trackGroup is null, leave overrides empty = auto selection
        
        currentPlayer.trackSelectionParameters = trackSelectionParameters.build()
        
        // Update selection UI
        updateAudioSelection(option)
    }

    /**
     * The first pass hides every check and the second shows the check only on the first row whose
     * tag matches: both null for Off, or an equal group with the same index. Because of the break,
     * a duplicate row stays unchecked.
     */
    private fun updateSubtitleSelection(selectedOption: SubtitleOption) {
        // Update all subtitle options UI - only show check on selected one
        for (i in 0 until subtitleContainer.childCount) {
            val view = subtitleContainer.getChildAt(i)
            val checkIcon = view.findViewById<ImageView>(R.id.check_icon)
            checkIcon.visibility = View.GONE
        }
        
        // Show check only on selected option
        for (i in 0 until subtitleContainer.childCount) {
            val view = subtitleContainer.getChildAt(i)
            val option = view.tag as? SubtitleOption
            if (option != null && 
                ((selectedOption.trackGroup == null && option.trackGroup == null) ||
                 (option.trackGroup == selectedOption.trackGroup && option.trackIndex == selectedOption.trackIndex))) {
                val checkIcon = view.findViewById<ImageView>(R.id.check_icon)
                checkIcon.visibility = View.VISIBLE
                // The clicked row holds focus at this point, so the check gets the focused (black)
                // tint straight away instead of waiting for a focus change.
                checkIcon.setColorFilter(getContextToUse().getColor(android.R.color.black)) // Black check when focused
                break
            }
        }
    }
    
    /**
     * Same two-pass redraw as updateSubtitleSelection, matching AudioOption tags in the audio
     * container.
     */
    private fun updateAudioSelection(selectedOption: AudioOption) {
        // Update all audio options UI - only show check on selected one
        for (i in 0 until audioContainer.childCount) {
            val view = audioContainer.getChildAt(i)
            val checkIcon = view.findViewById<ImageView>(R.id.check_icon)
            checkIcon.visibility = View.GONE
        }
        
        // Show check only on selected option
        for (i in 0 until audioContainer.childCount) {
            val view = audioContainer.getChildAt(i)
            val option = view.tag as? AudioOption
            if (option != null && 
                ((selectedOption.trackGroup == null && option.trackGroup == null) ||
                 (option.trackGroup == selectedOption.trackGroup && option.trackIndex == selectedOption.trackIndex))) {
                val checkIcon = view.findViewById<ImageView>(R.id.check_icon)
                checkIcon.visibility = View.VISIBLE
                checkIcon.setColorFilter(getContextToUse().getColor(android.R.color.black)) // Black check when focused
                break
            }
        }
    }

    /**
     * The callback runs after the framework's own dismissal handling, and only if newInstance
     * supplied one.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }
}
