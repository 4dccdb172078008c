/*
 * Renders the favorites picker for one sports category and saves the chosen topics through the
 * customize-content view model. It collects three view model flows (categories, the selected
 * subcategory and saved preference topics) and derives the category to show, the active
 * subcategory, the ids saved at start and a mutable list of selected topics. The subcategory and
 * the selected list are shared state: the grid callbacks change them, and the highlighted items
 * and the save button's visibility are recomputed from them. Saving maps the selection to post
 * elements, sends them, then shows a snackbar.
 */
package com.galneria.auth.ui

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.galneria.auth.R
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.auth.viewModel.CustomizeContentViewModel
import com.galneria.content.appearence.sfpro
import com.galneria.data.data.CustomizableContent
import com.galneria.data.data.CustomizableContentCategories
import com.galneria.data.data.CustomizableContentSubCategories
import com.galneria.data.data.CustomizableContentTopics
import com.galneria.data.data.PostBodyListElement

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * idSelected is the fallback subcategory id, used only when the view model has no matching
 * selected subcategory. sportsList is shown as given only when the collected categories hold no
 * entry with its id.
 */
@Composable
fun RenderFavoriteSelectionContentComposable(
    idSelected: String,
    sportsList: CustomizableContentCategories,
) {

    val scrollState = rememberScrollState()
    val snackBarMessage = stringResource(id = R.string.saved_preferences)
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // The flows below are collected with collectAsStateWithLifecycle, so collection pauses while
    // the lifecycle is below STARTED and resumes afterwards.
    val instance = AuthViewModelProvider.customizeContentInstance

    val categories by instance.sportsCategoriesV2.collectAsStateWithLifecycle()

    // Prefers the collected copy of the category because it carries current subscribed flags. If
    // categories is empty or has no matching id, the passed sportsList is used.
    val selectedCategory = remember(categories, sportsList) {
        categories.firstOrNull { it.id == sportsList.id } ?: sportsList
    }

    val selectedSubCategory by instance.selectedSubCategoryV2.collectAsStateWithLifecycle()
    val response by instance.preferenceTopics.collectAsStateWithLifecycle()

    // Keyed on both inputs, so a new selected subcategory or category value replaces this state
    // and drops any local toggle. Lookup order: the view model's subcategory id first, then
    // idSelected, else null (also null when subcategories is null).
    val subCategory = remember(selectedSubCategory, selectedCategory) {
        mutableStateOf(
            selectedCategory.subcategories?.firstOrNull {
                it.id == selectedSubCategory?.id
            } ?: selectedCategory.subcategories?.firstOrNull {
                it.id == idSelected
            }
        )
    }

    // Snapshot of what counts as already saved: subscribed topic ids at category and subcategory
    // level plus every saved tag_id. Topics with a null id are skipped, and the Set merges
    // duplicates, e.g. a topic both subscribed and saved counts once.
    val preexistingSavedIds = remember(selectedCategory, response) {
        buildSet {
            selectedCategory.topics?.filter { it.subscribed }?.forEach { it.id?.let(::add) }
            selectedCategory.subcategories?.forEach { sub ->
                sub.topics?.filter { it.subscribed }?.forEach { it.id?.let(::add) }
            }
            response?.items?.forEach { add(it.tag_id) }
        }
    }

    // Editable selection built from the same sources as the saved ids, but holding topic objects.
    // Because it is keyed on category and response, new data from either rebuilds it and discards
    // unsaved toggles.
    val selectedItems = remember(selectedCategory, response) {
        mutableStateListOf<CustomizableContentTopics>().apply {
            selectedCategory.topics?.filter { it.subscribed }?.let { addAll(it) }
            selectedCategory.subcategories?.forEach { sub ->
                sub.topics?.filter { t -> t.subscribed }?.let { addAll(it) }
            }
            // Saved favorites that are not already listed are added as subscribed topics
            response?.items?.forEach { fav ->
                if (none { it.id == fav.tag_id }) {
                    // Only tag_id and name come from the saved favorite; every other constructor
                    // argument is a fixed literal.
                    add(
                        CustomizableContentTopics(
                            fav.tag_id,
                            null,
                            null,
                            fav.name,
                            null,
                            null,
                            null,
                            true,
                            0,
                            null,
                            null,
                            true
                        )
                    )
                }
            }
        }
    }

    // Passing selectedItems.toList() as a key makes this recompute whenever the list contents
    // change. The check compares sets, so order is ignored. Example: saved {a, b}, tapping c gives
    // {a, b, c} and true; tapping c again returns to {a, b} and false, hiding the button.
    val hasChanges = remember(selectedItems.toList(), preexistingSavedIds) {
        val currentItems = selectedItems.mapNotNull { it.id }.toSet()
        currentItems != preexistingSavedIds
    }

    // Puts the active subcategory in front of the selected topics so both grids can mark it as
    // selected. Example: subcategory S with topics [a, b] gives [S, a, b]; with no subcategory it
    // gives [a, b].
    val items = remember(subCategory.value, selectedItems.toList()) {
        listOfNotNull(subCategory.value) + selectedItems
    }

    // Case-insensitive match on the incoming category's name picks the soccer-specific heading
    // strings below.
    val is1stCategorySoccerOrNot = remember(sportsList) {
        sportsList.name.equals("Futbol", true)
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(0.dp, 16.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = if (is1stCategorySoccerOrNot) {
                        stringResource(R.string.favorites_team_selection_soccer)
                    } else {
                        stringResource(R.string.favorites_team_selection)
                    },
                    modifier = Modifier.wrapContentSize(),
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.White,
                        fontFamily = sfpro,
                        lineHeight = 16.sp
                    )
                )
            }

            // The first grid lists the whole category. Its taps may hit a subcategory or a topic,
            // so they go through onCategoryItemSelected.
            FavoriteContentGridComposable(
                customContentDetails = selectedCategory,
                padding = 0.dp,
                selectedContents = items
            ) { item ->
                onCategoryItemSelected(selectedItems, subCategory, item)
            }



            // The detail section appears only when a subcategory is active and the current
            // category still contains it. It uses that fresh subcategory object rather than the
            // remembered one.
            subCategory.value?.let { sub ->
                selectedCategory.subcategories?.firstOrNull { it.id == sub.id }?.let { currentSubcategory ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(0.dp, 16.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            text = if (is1stCategorySoccerOrNot) {
                                stringResource(R.string.favorites_team_selection_soccer_details)
                            } else {
                                stringResource(R.string.favorites_team_selection_details)
                            },
                            modifier = Modifier.wrapContentSize(),
                            textAlign = TextAlign.Center,
                            style = TextStyle(
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold,
                                color = Color.White,
                                fontFamily = sfpro,
                                lineHeight = 16.sp
                            )
                        )
                    }

                    // Only topic taps are handled here. Any other item type falls through the when
                    // and changes nothing.
                    FavoriteContentGridComposable(
                        customContentDetails = currentSubcategory,
                        padding = 0.dp,
                        selectedContents = items,
                    ) { item ->
                        when (item) {
                            is CustomizableContentTopics -> {
                                // Toggle by id: the first match is removed, otherwise the tapped
                                // topic is appended.
                                val existingIndex = selectedItems.indexOfFirst { it.id == item.id }
                                if (existingIndex != -1) selectedItems.removeAt(existingIndex)
                                else selectedItems.add(item)
                            }
                        }
                    }
                }
            }


            // The save button exists only while the selection's id set differs from the saved set.
            if (hasChanges) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    Button(
                        modifier = Modifier.wrapContentSize(),
                        onClick = {
                            onSaveClicked(
                                instance,
                                context,
                                selectedItems,
                                scope,
                                snackbarHostState,
                                snackBarMessage
                            )
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource(R.color.save_customizable_preferences_button_color)
                        )
                    ) {
                        Text(
                            text = stringResource(R.string.saved_preferences),
                            color = Color.White,
                            fontFamily = sfpro
                        )
                    }
                }
            }

        }

        // Placed in the outer Box rather than the scrolling Column, so the snackbar stays at the
        // bottom edge whatever the scroll position.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

/**
 * Toggles the selected subcategory (dropping its topics when it is deselected)
 * or toggles a single topic in the selection.
 */

private fun onCategoryItemSelected(
    selectedItems: SnapshotStateList<CustomizableContentTopics>,
    subCategory: MutableState<CustomizableContentSubCategories?>,
    item: CustomizableContent
) {
    // Tapping the active subcategory deselects it and removes all of its topics from the
    // selection. Tapping another subcategory only switches to it, so topics picked under the
    // previous one stay selected.
    when (item) {
        is CustomizableContentSubCategories -> {
            // Matching is by id, so an equal id on a different instance still counts as the active
            // subcategory.
            if (item.id == subCategory.value?.id) {
                //Deselection of category
                item.topics?.forEach { topic ->
                    selectedItems.removeAll { it.id == topic.id }
                }
                // Clearing this hides the detail section and removes the subcategory from the
                // highlighted items list.
                subCategory.value = null
            } else {
                //selection of category
                subCategory.value = item
            }
        }
        is CustomizableContentTopics -> {
            // Same id-based toggle as the detail grid; duplicates with the same id are removed one
            // per tap.
            val existingIndex = selectedItems.indexOfFirst { it.id == item.id }
            if (existingIndex != -1) selectedItems.removeAt(existingIndex)
            else selectedItems.add(item)
        }
    }
}

/**
 * Sends the current selection and confirms with a snackbar. It reads selectedItems at click time,
 * so unsaved toggles are included.
 */
private fun onSaveClicked(
    instance: CustomizeContentViewModel,
    context: Context,
    selectedItems: SnapshotStateList<CustomizableContentTopics>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    snackBarMessage: String
) {
    // Every selected topic becomes one element. A null id or name is sent as an empty string
    // rather than being skipped.
    val elements = selectedItems.map {
        PostBodyListElement(it.id ?: "", it.name ?: "")
    }
    instance.postCustomizedPreferencesForUserV2(context, elements)
    // The snackbar is launched on the composition's scope right after the post call returns.
    // Nothing from that call is examined here.
    scope.launch {
        snackbarHostState.showSnackbar(snackBarMessage)
    }
}
