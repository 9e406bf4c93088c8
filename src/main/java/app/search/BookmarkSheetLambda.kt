/*
 * These Compose pieces serve the search screen's saved places. BookmarkSheetLambda draws the edit
 * form for one bookmark, and SavedPlacesItemLambda draws the saved places row as a lazy list item.
 * The form keeps the typed name in a MutableState owned by the caller and passes it to onEdit only
 * when Save is pressed. Delete and Cancel only call back. SavedPlacesItemLambda turns taps into
 * state changes, storing the bookmark to edit in editingBookmark or setting showAddSheet, so
 * whatever reads those states decides what opens next.
 */
package app.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import app.ui.compose2.BookmarkItemHelper.SavedPlacesSection
import com.raltadex.app.domain.model.Bookmark
import com.raltadex.app.domain.model.PlaceResult

/**
 * name belongs to the caller, so the typed text survives recomposition of this form and the caller
 * can see each keystroke.
 */
class BookmarkSheetLambda(
    private val bookmark: Bookmark,
    private val onEdit: (String) -> Unit,
    private val onDelete: () -> Unit,
    private val onCancel: () -> Unit,
    private val name: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // imePadding lifts the bottom of the form above the on-screen keyboard, so the buttons
        // stay reachable while the field is focused.
        Column(
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .padding(bottom = 32.dp)
                .imePadding()
        ) {
            Text(
                "Edit Saved Place",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(Modifier.height(4.dp))
            // The address is dimmed to 60% opacity and capped at two lines, so a long address
            // cannot push the field and buttons down indefinitely.
            Text(
                bookmark.address,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.height(20.dp))
            // The field shows name.value and each edit writes straight back into name, so the
            // field's text only changes through this shared state.
            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { PlaceFieldIcons.NameLabelContent.Content() },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                singleLine = true
            )
            Spacer(Modifier.height(20.dp))
            // Saving is only possible with a non-blank name
            Button(
                onClick = { onEdit(name.value) },
                modifier = Modifier.fillMaxWidth(),
                enabled = name.value.isNotBlank(),
                content = { PlaceButtons.SaveButtonContent.Content() }
            )
            Spacer(Modifier.height(8.dp))
            // Delete uses the theme's error colour for its text and calls onDelete directly, with
            // no confirmation step in this form.
            OutlinedButton(
                onClick = onDelete,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
                content = { PlaceButtons.DeleteButtonContent.Content() }
            )
            Spacer(Modifier.height(8.dp))
            TextButton(
                onClick = onCancel,
                modifier = Modifier.fillMaxWidth(),
                content = { PlaceButtons.CancelTextContent.Content() }
            )
        }
    }
}

/**
 * States are held rather than their values, so reading bookmarks.value inside invoke ties
 * recomposition of this item to bookmark changes.
 */
class SavedPlacesItemLambda(
    private val bookmarks: State<List<Bookmark>>,
    private val viewModel: SearchViewModel,
    private val onPlaceSelected: (PlaceResult) -> Unit,
    private val editingBookmark: MutableState<Bookmark?>,
    private val showAddSheet: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SavedPlacesSection(
            bookmarks.value,
            BookmarkSelectLambda(viewModel, onPlaceSelected),
            { editingBookmark.value = it },
            { showAddSheet.value = true }
        )
    }
}
