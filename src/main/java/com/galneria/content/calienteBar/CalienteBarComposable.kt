/*
 * Renders a horizontal bar of scheduled matches backed by a CalienteBarViewModel that is keyed by
 * the given URL; a null or blank URL skips the ViewModel and shows nothing. BarraCaliente collects
 * the ViewModel's uiState, owns the sports bottom sheet flag and the carousel's LazyListState, and
 * hands them to the stateless BarraCalienteContent. BarraCalienteContent draws nothing for Error
 * or Empty, a spinner for Loading, and a fixed header plus a scrolling match row for Success. The
 * scroll button calls animateToNextStartItem through a composition-scoped coroutine, so the button
 * and the LazyRow share one LazyListState.
 */
package com.galneria.content.calienteBar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import kotlin.NoWhenBranchMatchedException
import kotlin.math.abs

/**
 * Composable reutilizable de "Prende lo caliente" (deportes programados).
 *
 * Reglas de uso:
 *  - Debe recibir una URL (urlMarcadores).
 *  - Si la URL viene null/blank, se pasa un estado de error y el widget no se muestra.
 *  - Mantiene estados explícitos: loading/success/empty/error.
 */
@Composable
fun CalienteBarComposable(
    modifier: Modifier = Modifier,
    urlMarcadores: String? = null,
    onMatchClick: (matchId: String) -> Unit = {},
) {
    // A whitespace-only value such as "   " becomes null here, so it takes the same error path as
    // a missing URL.
    val normalizedUrl = urlMarcadores?.takeIf { it.isNotBlank() }

    // The Error state reaches BarraCalienteContent, which returns before emitting anything, so the
    // bar takes no space at all.
    if (normalizedUrl == null) {
        BarraCalienteContent(
            uiState = CalienteBarUiState.Error(message = "No se pudieron cargar los deportes"),
            modifier = modifier,
            onMatchClick = onMatchClick
        )
        // Returning here means no factory or ViewModel is ever created for an invalid URL.
        return
    }

    // ViewModel keyado por URL -> se crea 1 por contenido.
    val factory = CalienteBarViewModelFactory(normalizedUrl)

    // Alcance del ViewModel: el host (app) actual.
    val viewModelStoreOwner = LocalViewModelStoreOwner.current
        ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

    // OJO: key = normalizedUrl para que cree una instancia por URL y no “reutilice” la instancia anterior.
    val viewModel: CalienteBarViewModel = viewModel(
        viewModelStoreOwner = viewModelStoreOwner,
        key = normalizedUrl,
        factory = factory
    )

    BarraCaliente(
        viewModel = viewModel,
        modifier = modifier,
        onMatchClick = onMatchClick
    )
}

/**
 * ModalBottomSheet and rememberModalBottomSheetState are experimental Material3 APIs and need this
 * opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BarraCaliente(
    viewModel: CalienteBarViewModel,
    modifier: Modifier = Modifier,
    onMatchClick: (matchId: String) -> Unit = {}
) {

    // Each new value emitted by uiState recomposes this function and everything below it.
    val state by viewModel.uiState.collectAsState()

    val sheetState = rememberModalBottomSheetState()
    var isSheetVisible by remember { mutableStateOf(false) }
    // Remembered lambdas keep the same instance across recompositions, so children that receive
    // them are not handed a new callback every time.
    val hideSheet = remember { { isSheetVisible = false } }
    val showSheet = remember { { isSheetVisible = true } }

    // The sheet is composed only while both conditions hold; if the state leaves Success, the
    // sheet disappears while the flag stays true, and it reappears once Success returns.
    if (isSheetVisible && state is CalienteBarUiState.Success) {
        // An explicit cast is needed because a delegated property like state cannot be smart-cast.
        val current = state as CalienteBarUiState.Success

        // Keyed on viewModel, so a new URL-specific instance rebuilds the callback. The two calls
        // run in this order, and the sheet stays open.
        val onSportClick = remember(viewModel) { { sportId: String ->
            viewModel.onSportFocused(sportId)
            viewModel.selectSport(sportId)
        } }
        // After the selection is passed to the ViewModel, the sheet closes.
        val onSubcategoryClick = remember(viewModel) { { subcategoryId: String ->
            viewModel.onSubcategorySelected(subcategoryId)
            hideSheet()
        } }

        // Swiping down or tapping the scrim calls hideSheet, which clears the flag that gates this
        // block.
        ModalBottomSheet(
            onDismissRequest = hideSheet,
            sheetState = sheetState,
            shape = RoundedCornerShape(
                topStart = DefaultSheetCornerRadius,
                topEnd = DefaultSheetCornerRadius
            ),
            containerColor = CalienteTheme.Colors.White,
        ) {
            CalienteSportsSheet(
                successState = current,
                onSportFocused = onSportClick,
                onSubcategorySelected = onSubcategoryClick,
                onDismiss = hideSheet
            )
        }
    }

    // This state is created here and passed down, so the scroll button and the LazyRow act on the
    // same list position.
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    // Click handlers are not suspend functions, so the animation runs in this scope, which is
    // cancelled when the bar leaves composition.
    val onScrollButtonClick: () -> Unit = remember(coroutineScope, listState) {
        {
            coroutineScope.launch { listState.animateToNextStartItem() }
        }
    }

    BarraCalienteContent(
        uiState = state,
        modifier = modifier,
        onMatchClick = onMatchClick,
        onOpenSportSheet = showSheet,
        listState = listState,
        onScrollRequest = onScrollButtonClick
    )
}

/**
 * Has no state of its own: what it shows depends only on uiState, and all events go back through
 * the callbacks.
 */
@Composable
fun BarraCalienteContent(
    uiState: CalienteBarUiState,
    modifier: Modifier = Modifier,
    onMatchClick: (matchId: String) -> Unit = {},
    onOpenSportSheet: () -> Unit = {},
    listState: LazyListState = rememberLazyListState(),
    onScrollRequest: () -> Unit = {}
) {

    // Returning before the Box means Empty and Error do not reserve the 105 dp height.
    when (uiState) {
        is CalienteBarUiState.Error, is CalienteBarUiState.Empty -> {
            // Vacío o error -> no mostrar.
            return
        }

        else -> Unit
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(105.dp)
            .background(CalienteTheme.Colors.White),
        contentAlignment = Alignment.TopStart
    ) {
        // Only Loading and Success get here; any other variant throws.
        when (uiState) {
            is CalienteBarUiState.Loading -> {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }

            is CalienteBarUiState.Success -> {
                // The header stays outside the LazyRow and takes its own width, and the LazyRow's
                // weight(1f) fills the rest.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                ) {
                    // Sticky: header no se scrollea porque está fuera del LazyRow
                    CalienteHeader(
                        brandLogoUrl = uiState.brandLogoUrl,
                        brandOpenUrl = uiState.brandOpenUrl,
                        sports = uiState.sports,
                        selectedSportId = uiState.selectedSportId,
                        onOpenSportSheet = onOpenSportSheet
                    )

                    // Carrusel: scrollea independientemente
                    LazyRow(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        state = listState,
                    ) {
                        // Keeps the first match for each id, because LazyRow keys must be unique.
                        // For example, ids [a, b, a] become [a, b], which gives two cards.
                        val distinctMatches = uiState.matches.distinctBy { it.id }
                        items(
                            count = distinctMatches.size,
                            key = { index -> distinctMatches[index].id }
                        ) { index ->
                            val match = distinctMatches[index]
                            CalienteMatchCard(
                                match = match,
                                onClick = { onMatchClick(match.id) }
                            )
                        }
                    }
                }

                // Drawn inside the Box at the bottom edge, so it overlaps the row rather than
                // adding height.
                HorizontalDivider(
                    modifier = Modifier.align(Alignment.BottomStart),
                    thickness = 1.dp,
                    color = CalienteTheme.Colors.GrayLine
                )
            }

            else -> throw NoWhenBranchMatchedException()
        }

        // Placed last in the Box so it draws on top at the right edge. It is shown in both the
        // Loading and Success states.
        ScrollControl(
            onScrollRequest = onScrollRequest,
            modifier = Modifier.align(Alignment.CenterEnd)
        )
    }
}

/**
 * Anima el carrusel hacia el siguiente ítem.
 *
 * Estrategia:
 * - Obtenemos el ítem más cercano al start (viewportStartOffset).
 * - El “siguiente” va a ser el index + 1, acotado al último ítem.
 * - animateScrollToItem -> deja el siguiente componente alineado al inicio
 */
private suspend fun LazyListState.animateToNextStartItem() {
    // The layout snapshot is read once, so every calculation below uses the same frame.
    val layoutInfo = layoutInfo
    val visibleItems = layoutInfo.visibleItemsInfo
    if (visibleItems.isEmpty()) return
    val viewportStart = layoutInfo.viewportStartOffset
    // Picks the visible item whose offset is closest to the viewport start. With a start of 0 and
    // items 3 at -40 and 4 at 80, item 3 wins because 40 is less than 80.
    val currentStartItem = visibleItems.minByOrNull { visibleItem ->
        abs(visibleItem.offset - viewportStart)
    } ?: return

    val totalCount = layoutInfo.totalItemsCount
    // With 5 items and item 4 current, the result is coerced to 4, which equals the current index,
    // so the next line returns without scrolling.
    val nextIndex = (currentStartItem.index + 1).coerceAtMost(totalCount - 1)
    if (nextIndex == currentStartItem.index) return

    // A scrollOffset of 0 puts the target item's start flush with the viewport start.
    animateScrollToItem(index = nextIndex, scrollOffset = 0)
}
