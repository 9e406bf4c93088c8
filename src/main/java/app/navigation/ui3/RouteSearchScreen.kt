/*
 * Hosts the search content and two sheets, each driven by a remembered flag or bookmark holder.
 * The content gets the view model's flows as collected states plus those holders, so opening a
 * sheet is just a matter of setting one. The add sheet starts a pending label through the view
 * model, and the edit sheet renames or deletes one bookmark.
 */
package app.navigation.ui3

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import app.di.hiltViewModel
import app.search.RequestFocusLambda
import app.search.SearchScreenContent
import app.search.SearchViewModel
import app.ui.compose2.BookmarkItemHelper.BookmarkEditSheet
import app.ui.compose2.BookmarkItemHelper.AddBookmarkSheet
import com.raltadex.app.domain.model.Bookmark
import com.raltadex.app.domain.model.PlaceResult

/**
 * The search screen: destination search, saved places and recent searches, with the sheets that
 * add and edit a saved place. A picked place is saved as recent and handed to [onOpenMap].
 */
@Composable
fun RouteSearchScreen(
    onBack: () -> Unit,
    onOpenMap: (PlaceResult) -> Unit,
    viewModel: SearchViewModel = hiltViewModel()
) {
    // Remembered so the focus effect and the content share the same requester across
    // recompositions.
    val focusRequester = remember { FocusRequester() }
    val editingBookmark = remember { mutableStateOf<Bookmark?>(null) }
    val showAddSheet = remember { mutableStateOf(false) }
    // With Unit as the key, the focus request runs once, when the screen first composes.
    LaunchedEffect(Unit, RequestFocusLambda(focusRequester))
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        SearchScreenContent(
            viewModel,
            onBack,
            focusRequester,
            viewModel.uiStateFlow.collectAsState(),
            viewModel.pendingLabelFlow.collectAsState(),
            onOpenMap,
            viewModel.bookmarks.collectAsState(),
            editingBookmark,
            showAddSheet,
            viewModel.recentSearches.collectAsState()
        )()
    }
    // The label starts the add: the next place picked is saved under it.
    if (showAddSheet.value) {
        // Submitting closes the sheet right after the label is handed over.
        AddBookmarkSheet(
            onDismiss = { showAddSheet.value = false },
            onSubmit = { label ->
                viewModel.beginAddBookmark(label)
                showAddSheet.value = false
            }
        )
    }
    // Captured as a local so the callbacks act on the bookmark the sheet opened with, even if the
    // holder changes later.
    val editing = editingBookmark.value
    if (editing != null) {
        // Each outcome clears the holder, which closes the sheet.
        BookmarkEditSheet(
            bookmark = editing,
            onDismiss = { editingBookmark.value = null },
            onEdit = { label ->
                viewModel.renameBookmark(editing, label)
                editingBookmark.value = null
            },
            onDelete = {
                viewModel.deleteBookmark(editing)
                editingBookmark.value = null
            }
        )
    }
}
