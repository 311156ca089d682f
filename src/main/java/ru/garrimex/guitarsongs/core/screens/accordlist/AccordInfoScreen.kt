/*
 * Shows a grid of chord diagram images from AccordListState, plus an instrument-choice dialog, and
 * turns view-model messages into snackbars. The first AccordInfoScreen collects the view model's
 * state and effect stream and passes them to the second, which draws only from its arguments. The
 * second reports user actions back through onEvent as AccordListEvent values. Whether the dialog
 * is shown is read from state on every recomposition.
 */
package ru.garrimex.guitarsongs.core.screens.accordlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.garrimex.guitarsongs.core.AppServices
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.screens.base.ChooseListDialog
import ru.garrimex.guitarsongs.core.theme.ThemeProvider
import ru.garrimex.guitarsongs.core.theme.ThemedContent
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.core.utils.toImageBitmap

@Composable
private fun ChooseInstrumentDialog(
    localizer: Localizer,
    instrument: InstrumentType,
    onChosen: (InstrumentType) -> Unit,
    onDismiss: () -> Unit
) {
    // Pairs each instrument with its localized label for the dialog; remember has no keys, so the
    // labels are built once and kept while the dialog stays composed.
    val itemList = remember {
        listOf(
            InstrumentType.EAcousticGuitar to localizer.instrumentAcousticGuitar(),
            InstrumentType.ERussianGuitarNikitin to localizer.instrumentRussianGuitarNikitin(),
            InstrumentType.EGuitalele to localizer.instrumentGuitalele(),
            InstrumentType.EUkulele to localizer.instrumentUkulele(),
            InstrumentType.EBalalaikaEEA to localizer.instrumentBalalaikaEEA(),
            InstrumentType.EBalalaikaCEG to localizer.instrumentBalalaikaCEG(),
            InstrumentType.EBalalaikaDFdA to localizer.instrumentBalalaikaDFdA()
        )
    }
    ChooseListDialog(
        title = localizer.getInstrumentTitle(),
        items = itemList,
        selected = instrument,
        onItemChosen = { onChosen(it as InstrumentType) },
        onDismiss = onDismiss,
        dismissButton = localizer.cancelText()
    )
}

@Composable
fun AccordInfoScreen(
    viewModel: AccordListViewModel
) {
    val state = viewModel.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on Unit, so collection starts once and lasts while the screen is composed;
    // showSnackbar suspends until the snackbar closes, so later messages wait their turn.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is AccordInfoMessage.ShowMessage -> {
                    snackbarHostState.showSnackbar(effect.message)
                }
            }
        }
    }
    // Delegates to the overload that takes plain values, sharing the same snackbar host so
    // collected messages appear in its Scaffold.
    AccordInfoScreen(
        themeManager = AppServices.getTheme(),
        localizer = AppServices.getStorage(),
        state = state.value,
        onEvent = viewModel::handleEvent,
        snackbarHostState = snackbarHostState
    )
}

@Composable
fun AccordInfoScreen(
    themeManager: ThemeProvider,
    localizer: Localizer,
    state: AccordListState,
    onEvent: (AccordListEvent) -> Unit,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() }
) {
    ThemedContent(themeManager) {
        Scaffold(
            snackbarHost = {
                SnackbarHost(hostState = snackbarHostState)
            }
        )
        { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.TopStart
            ) {
                // Drawn first, so the dialog, when shown, sits above the grid in the Box.
                AccordLayoutsContent(state)
                // Visibility depends only on this flag; choosing or dismissing just sends an
                // event, and the view model decides whether the flag changes.
                if (state.isChooseInstrumentDialogShown)
                    ChooseInstrumentDialog(
                        localizer = localizer,
                        instrument = state.instrument,
                        onChosen = { instrument ->
                            onEvent(AccordListEvent.InstrumentDialogItemChosen(instrument))
                        },
                        onDismiss = {
                            onEvent(AccordListEvent.HideInstrumentDialog)
                        }
                    )
            }
        }
    }
}

@Composable
private fun AccordLayoutsContent(state: AccordListState) {
    // With no images nothing is drawn, because the first image is needed to size every cell.
    val firstImage = state.images.firstOrNull() ?: return

    // Настройка сетки
    val rowHeight = 118.dp
    // Keeps the first image's aspect ratio at a fixed height: a 200×236 image gives 118 × 200 /
    // 236 = 100 dp, and every image is then drawn in that same box.
    val chordWidth = rowHeight * firstImage.width / firstImage.height
    // In that example FixedSize fits as many 106 dp columns as the width allows, and SpaceEvenly
    // spreads the leftover width between them.
    val columns = GridCells.FixedSize(chordWidth + 6.dp) // +gap

    LazyVerticalGrid(
        columns = columns,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(36.dp),
        horizontalArrangement = Arrangement.SpaceEvenly
    ) {
        itemsIndexed(
            items = state.images
        ) { index, item ->
            Image(
                bitmap = item.toImageBitmap(),
                contentDescription = "Chord layout ${index + 1}",
                modifier = Modifier
                    .size(width = chordWidth, height = rowHeight) // Задаем фикс. высоту для строк
            )
        }
    }
}
