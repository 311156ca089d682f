/*
 * Compose building blocks for dialogs. ChooseListDialog puts a title, a scrolling list of radio
 * rows and a dismiss button into a Dialog window. Each item pairs a key with a label, and a tap
 * reports only the key through onItemChosen. Choosing an item does not call onDismiss, so the
 * caller decides whether to close the dialog. DialogButton is a TextButton whose label is
 * upper-cased.
 */
package ru.garrimex.guitarsongs.core.screens.base

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import java.util.Locale

@Composable
fun ChooseListDialog(
    title: String,
    items : List<Pair<Any?, String>>,
    onItemChosen: (Any?)->Unit,
    dismissButton: String,
    onDismiss: () -> Unit,
    selected : Any? = null
) {
    Dialog(onDismissRequest = onDismiss) {
        Surface{
            Column(
                Modifier.padding(4.dp)
            ) {
                Text(text = title,
                    modifier = Modifier
                        .align(Alignment.Start)
                        .padding(16.dp),
                    style = MaterialTheme.typography.h5
                )
                // Only this inner column scrolls. rememberScrollState keeps the scroll position
                // across recompositions.
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    items.forEach { item ->
                        Row (
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onItemChosen.invoke(item.first) },
                            verticalAlignment = Alignment.CenterVertically
                        ){
                            RadioButton(
                                selected = item.first == selected,
                                onClick = { onItemChosen.invoke(item.first) }
                            )
                            Text(text = item.second)
                        }
                    }
                }
                TextButton(
                    onClick = onDismiss,
                    modifier = androidx.compose.ui.Modifier
                        .align(androidx.compose.ui.Alignment.End)
                        .padding(8.dp)
                ) {
                    Text(text = dismissButton)
                }
            }
        }
    }
}

@Composable
fun DialogButton(
    text: String,
    onClick : ()->Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    align : TextAlign? = null
){
    TextButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled
    ){
        // Locale.ROOT makes the upper-casing the same on every device locale. A null align leaves
        // Text's default alignment.
        Text(text = text.uppercase(Locale.ROOT),
            textAlign = align,
            style = MaterialTheme.typography.button
        )
    }
}
