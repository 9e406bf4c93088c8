/*
 * Collects view and platform helpers together with a search screen for choosing a destination and
 * managing saved places. The screen path starts at NavigationScreen: it reads the query,
 * predictions, pending label, recent searches and bookmarks from the view model's flows. Under a
 * SearchField it then composes either the saved-places and recent lists or the prediction list,
 * and it routes choices back through view model calls and onDestinationSelected. Two local states,
 * showAddBookmark and editingBookmark, decide whether AddBookmarkSheet or BookmarkEditSheet is
 * drawn over the screen, and every sheet callback resets its flag. The other helpers stand alone:
 * TextView baseline padding and text metrics, a signature-checked font provider query, cached Room
 * dispatchers per database, HTTP cache and charset header parsing, and view-tree lifecycle and
 * window setup. The file-level suppression lets this code reference declarations that Kotlin
 * visibility would otherwise hide.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.compose2

import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.icu.text.DecimalFormatSymbols
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import android.text.InputType
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.ActionMode
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.res.FontResourcesParserCompat
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import androidx.core.text.PrecomputedTextCompat
import androidx.core.widget.TextViewCompat
import app.di.hiltViewModel
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavGraphNavigator
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.DialogNavigator
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.room.RoomDatabase
import app.search.AddPlaceCard
import app.search.BookmarkSelectLambda
import app.search.BookmarkSheetLambda
import app.search.PlaceButtons
import app.search.PlaceFieldIcons
import app.search.PredictionSelectLambda
import app.search.SearchViewModel
import app.search.SubmitOnNonBlank
import com.android.volley.Cache
import com.android.volley.NetworkResponse
import com.android.volley.VolleyLog
import com.raltadex.app.domain.model.Bookmark
import com.raltadex.app.domain.model.PlacePrediction
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.RecentSearch
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MutablePermissionState
import com.google.accompanist.permissions.PermissionStatus
import java.io.File
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlin.math.abs

/**
 * The object holds no mutable state of its own. The only caching happens inside the RoomDatabase
 * passed to the dispatcher getters, so each function otherwise depends only on its arguments and
 * platform state.
 */
object BookmarkItemHelper {
    // Orders byte arrays by length first, then byte by byte.
    val SIGNATURE_COMPARATOR = Comparator<ByteArray> { left, right ->
        if (left.size != right.size) {
            // Sizes are never negative, so this difference cannot overflow. A 3-byte array sorts
            // before a 4-byte one whatever its contents.
            return@Comparator left.size - right.size
        }
        for (index in left.indices) {
            if (left[index] != right[index]) {
                // Subtracting two Kotlin Bytes yields an Int over their signed values, so 0x80
                // (-128) sorts before 0x7F (127). For [1, 2] against [1, 3], the result is 2 - 3 =
                // -1.
                return@Comparator left[index] - right[index]
            }
        }
        // Equal length and equal bytes at every index give 0. Two empty arrays therefore compare
        // equal.
        0
    }

    fun setLastBaselineToBottomHeight(view: android.widget.TextView, lastBaselineToBottomHeight: Int) {
        if (lastBaselineToBottomHeight >= 0) {
            // The metrics come from the view's paint at call time, so this must run after the text
            // size and typeface are set. A later font change does not update the padding.
            val fontMetricsInt = view.paint.fontMetricsInt
            val fontMetricsBottom = if (view.includeFontPadding) fontMetricsInt.bottom else fontMetricsInt.descent
            // The descent (or bottom, with font padding included) is positive. The padding is
            // chosen so that baseline-to-bottom equals lastBaselineToBottomHeight: for lastBaselineToBottomHeight=20 and descent 5, the bottom
            // padding is 15. A value no larger than the descent leaves the padding unchanged.
            // Negative values throw.
            if (lastBaselineToBottomHeight > abs(fontMetricsBottom)) view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, lastBaselineToBottomHeight - fontMetricsBottom)
            return
        }
        throw IllegalArgumentException()
    }

    fun setFirstBaselineToTopHeight(view: android.widget.TextView, firstBaselineToTopHeight: Int) {
        if (firstBaselineToTopHeight >= 0) {
            // From API 28 the platform setter is used directly. Older versions emulate it below by
            // rewriting only the top padding and keeping the other three sides.
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                view.firstBaselineToTopHeight = firstBaselineToTopHeight
                return
            }
            val fontMetricsInt = view.paint.fontMetricsInt
            val fontMetricsTop = if (view.includeFontPadding) fontMetricsInt.top else fontMetricsInt.ascent
            // The ascent (or top) is negative. For firstBaselineToTopHeight=30 and ascent -22, the top padding is 8,
            // which makes first-baseline-to-top 30. A value no larger than the ascent leaves the
            // padding unchanged.
            if (firstBaselineToTopHeight > abs(fontMetricsTop)) view.setPadding(view.paddingLeft, firstBaselineToTopHeight + fontMetricsTop, view.paddingRight, view.paddingBottom)
            return
        }
        throw IllegalArgumentException()
    }

    @Composable
    fun <T : ViewModel> obtainViewModel(
        viewModelClass: Class<T>,
        owner: androidx.lifecycle.ViewModelStoreOwner,
        factory: ViewModelProvider.Factory?,
        defaultCreationExtras: androidx.lifecycle.viewmodel.CreationExtras
    ): T {
        // An explicit factory wins. Otherwise the owner's own default factory is used together
        // with the given extras, and only an owner without one falls through to the plain create
        // call.
        val provider = if (factory != null) {
            ViewModelProvider(owner.viewModelStore, factory, defaultCreationExtras)
        } else if (owner is HasDefaultViewModelProviderFactory) {
            ViewModelProvider(owner.viewModelStore, owner.defaultViewModelProviderFactory, defaultCreationExtras)
        } else {
            // Falls back to the default factory and empty extras.
            ViewModelProvider.create(owner)
        }
        // The provider returns the instance already held in the owner's store for this class, if
        // any, and creates and stores one only on the first request. Later calls with the same
        // owner therefore share one view model.
        return provider[viewModelClass.kotlin]
    }

    fun wrapActionModeCallback(
        callback: android.view.ActionMode.Callback?,
        view: android.widget.TextView
    ): android.view.ActionMode.Callback? {
        // Wrapping happens only on API 26 and 27. A callback that is already wrapped is not
        // wrapped again, and null is returned as is.
        return TextViewCompat.wrapCustomSelectionActionModeCallback(view, callback)
    }

    fun createNavController(context: android.content.Context): NavHostController {
        // A bare controller knows no navigators. These three are registered before any graph is
        // set so that composable destinations, nested Compose graphs and dialog destinations can
        // be resolved.
        val navController = NavHostController(context)
        val provider = navController.navigatorProvider
        // The graph navigator is given the same provider so that it can look up the other
        // navigators when it starts a nested graph's start destination.
        provider.addNavigator(ComposeNavGraphNavigator(provider))
        navController.navigatorProvider.addNavigator(ComposeNavigator())
        navController.navigatorProvider.addNavigator(DialogNavigator())
        return navController
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun AddBookmarkSheet(onDismiss: () -> Unit, onSubmit: (String) -> Unit) {
        // With skipPartiallyExpanded the sheet opens straight to its full height instead of
        // stopping halfway.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // The field starts empty each time the sheet enters composition. Dismissing the sheet and
        // the cancel button both call onDismiss.
        val textState = remember { mutableStateOf("") }
        // The sheet content is a padded column: the name field, then a 12 dp gap, then a
        // right-aligned row holding the cancel and submit buttons.
        ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                OutlinedTextField(
                    value = textState.value,
                    onValueChange = { textState.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { PlaceFieldIcons.NameLabelContent.Content() },
                    placeholder = { PlaceFieldIcons.NameHintContent.Content() },
                    singleLine = true
                )
                Spacer(Modifier.height(12.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onDismiss) {
                        PlaceButtons.CancelOutlinedContent.Content()
                    }
                    // Blank text is dropped; the caller decides whether the sheet closes.
                    Button(onClick = SubmitOnNonBlank(onSubmit, textState, 0)) {
                        PlaceButtons.SearchButtonContent.Content()
                    }
                }
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @androidx.compose.runtime.Composable
    fun BookmarkEditSheet(bookmark: Bookmark, onDismiss: () -> Unit, onEdit: (String) -> Unit, onDelete: () -> Unit) {
        // The same fully expanded setting as the add sheet keeps both sheets opening the same way.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // The text starts from the bookmark's label and is remembered without a key. The delete
        // button calls onDelete, and the save button passes the edited text to onEdit.
        val name = remember { mutableStateOf(bookmark.label) }
        ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
            // The lambda object is built from the bookmark, the three callbacks and the shared
            // text state, and it is invoked with the sheet's column scope as its receiver.
            BookmarkSheetLambda(bookmark, onEdit, onDelete, onDismiss, name)(this)
        }
    }

    @androidx.compose.runtime.Composable
    fun MapContent() {
        val navController = rememberNavController()
        // The start destination must name a route that the graph declares, and here the only route
        // is "map". Its content lambda emits nothing, so the host shows an empty area.
        NavHost(navController = navController, startDestination = "map") {
            composable("map") { }
        }
    }

    fun deleteRecursively(file: java.io.File): Boolean {
        // The recursive call is written before the accumulator so that && does not short-circuit
        // it. Every child is attempted even after an earlier failure. For child results true,
        // false, true the fold goes true, true, false, false. An empty directory folds to true,
        // and a null listing (an I/O error or an unreadable directory) gives false.
        return if (file.isDirectory) file.listFiles()?.fold(true) { accumulator, next ->
            deleteRecursively(next) && accumulator
        } ?: false else {
            // For anything that is not a directory the branch answers true once delete has been
            // called.
            file.delete()
            true
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun fetchFontFamily(context: android.content.Context, request: FontRequest): FontsContractCompat.FontFamilyResult {
        val packageManager = context.packageManager
        val resources = context.resources
        val providerAuthority = request.providerAuthority
        // The authority must map to an installed provider. A missing one is reported as
        // NameNotFoundException rather than a null result, so callers must catch it.
        val info = packageManager.resolveContentProvider(providerAuthority, 0)
            ?: throw PackageManager.NameNotFoundException("No package found for authority: $providerAuthority")
        val providerPackage = request.providerPackage
        // The provider must belong to the package named in the request. This stops a different app
        // that claims the same authority from serving fonts.
        if (info.packageName != providerPackage) {
            throw PackageManager.NameNotFoundException(
                "Found content provider $providerAuthority, but package was not $providerPackage"
            )
        }
        @Suppress("DEPRECATION")
        val signatures = packageManager.getPackageInfo(info.packageName, PackageManager.GET_SIGNATURES).signatures!!
        val providerSignatures = ArrayList<ByteArray>()
        for (signature in signatures) {
            providerSignatures.add(signature.toByteArray())
        }
        // Sorting both sides with the same comparator makes the later element-by-element check
        // independent of the order in which the certificates were listed.
        Collections.sort(providerSignatures, SIGNATURE_COMPARATOR)
        val certificates = request.certificates
            ?: FontResourcesParserCompat.readCerts(resources, request.certificatesArrayResId)
        var matched = false
        // Each entry of certificates is one acceptable set. The first set that equals the
        // provider's signatures exactly ends the search through the labelled break.
        outer@ for (i in certificates.indices) {
            val requestSignatures = ArrayList<ByteArray>(certificates[i])
            Collections.sort(requestSignatures, SIGNATURE_COMPARATOR)
            // Sets of different sizes are skipped at once. When sizes are equal, j walks both
            // sorted lists, and reaching the end without a mismatch means every certificate
            // matched.
            if (providerSignatures.size == requestSignatures.size) {
                var j = 0
                while (true) {
                    if (j >= providerSignatures.size) {
                        matched = true
                        break@outer
                    }
                    // The first differing certificate rejects this set, and the outer loop moves
                    // on to the next one.
                    if (!Arrays.equals(providerSignatures[j], requestSignatures[j])) {
                        break
                    }
                    j++
                }
            }
        }
        if (!matched) {
            // No matching set yields a result with the wrong-certificates status and no font
            // array, and the provider is never queried.
            return FontsContractCompat.FontFamilyResult(FontsContractCompat.FontFamilyResult.STATUS_WRONG_CERTIFICATES, null)
        }
        val authority = info.authority
        var fonts = ArrayList<FontsContractCompat.FontInfo>()
        // Both URIs are built on the authority reported by the resolved provider. Font rows are
        // addressed under the base URI, and files under its "file" child path.
        val uri = Uri.Builder().scheme("content").authority(authority).build()
        val fileBaseUri = Uri.Builder().scheme("content").authority(authority).appendPath("file").build()
        // The unstable client is closed in the finally block. If no client is obtained, the cursor
        // stays null and the method returns STATUS_OK with an empty font array.
        val client = context.contentResolver.acquireUnstableContentProviderClient(uri)
        var cursor: Cursor? = null
        try {
            val projection = arrayOf(
                "_id", "file_id", "font_ttc_index", "font_variation_settings", "font_weight",
                "font_italic", "result_code"
            )
            val selectionArgs = arrayOf(request.query)
            cursor = if (client != null) {
                try {
                    // The request's query string is bound as the single selection argument. A
                    // RemoteException is logged and treated like an empty reply instead of failing
                    // the call.
                    client.query(uri, projection, "query = ?", selectionArgs, null, null)
                } catch (e: RemoteException) {
                    Log.w("FontsProvider", "Unable to query the content provider", e)
                    null
                }
            } else {
                null
            }
            // A null or empty cursor skips the loop, so the caller receives STATUS_OK with zero
            // fonts and must handle that case.
            if (cursor != null && cursor.count > 0) {
                val resultCodeColumn = cursor.getColumnIndex("result_code")
                fonts = ArrayList()
                val idColumn = cursor.getColumnIndex("_id")
                val fileIdColumn = cursor.getColumnIndex("file_id")
                val ttcIndexColumn = cursor.getColumnIndex("font_ttc_index")
                val weightColumn = cursor.getColumnIndex("font_weight")
                val italicColumn = cursor.getColumnIndex("font_italic")
                while (cursor.moveToNext()) {
                    // Optional columns fall back to defaults when the provider omits them: result
                    // code 0, collection index 0, weight 400 and not italic.
                    val resultCode = if (resultCodeColumn != -1) cursor.getInt(resultCodeColumn) else 0
                    val ttcIndex = if (ttcIndexColumn != -1) cursor.getInt(ttcIndexColumn) else 0
                    // With a file_id column the font URI is the file base plus that id, so for id
                    // 7 it ends in "/file/7". Without that column the row's _id is appended to the
                    // base URI instead.
                    val fileUri = if (fileIdColumn == -1) {
                        ContentUris.withAppendedId(uri, cursor.getLong(idColumn))
                    } else {
                        ContentUris.withAppendedId(fileBaseUri, cursor.getLong(fileIdColumn))
                    }
                    val weight = if (weightColumn != -1) cursor.getInt(weightColumn) else 400
                    val italic = italicColumn != -1 && cursor.getInt(italicColumn) == 1
                    fonts.add(FontsContractCompat.FontInfo(fileUri, ttcIndex, weight, italic, resultCode))
                }
            }
        } finally {
            // Both the cursor and the client are released even when the query or a column read
            // throws. Each is null-checked because either may never have been created.
            cursor?.close()
            client?.close()
        }
        return FontsContractCompat.FontFamilyResult(FontsContractCompat.FontFamilyResult.STATUS_OK, fonts.toTypedArray())
    }

    fun getQueryDispatcher(database: RoomDatabase): CoroutineDispatcher {
        // The dispatcher is cached in the database's own map under a fixed key. The first call
        // wraps the query executor, and every later call for the same database returns that same
        // dispatcher object.
        val backingFieldMap = database.backingFieldMap
        var dispatcher = backingFieldMap["QueryDispatcher"]
        if (dispatcher == null) {
            dispatcher = database.queryExecutor.asCoroutineDispatcher()
            backingFieldMap["QueryDispatcher"] = dispatcher
        }
        // The map stores values as Any, so the stored dispatcher is cast back here. The key is
        // used only by this function, so the cast matches what was put.
        return dispatcher as CoroutineDispatcher
    }

    fun getTextMetricsParams(view: TextView): PrecomputedTextCompat.Params {
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= 28) {
            // From API 28 the view exposes its params directly and they are wrapped as they are.
            // The builder path below serves older versions.
            return PrecomputedTextCompat.Params(view.textMetricsParams)
        }
        // The paint is copied so that later changes to the view's paint do not alter these params.
        // Break strategy and hyphenation are read from the view as they are now.
        val builder = PrecomputedTextCompat.Params.Builder(TextPaint(view.paint))
        builder.setBreakStrategy(view.breakStrategy)
        builder.setHyphenationFrequency(view.hyphenationFrequency)
        val textDirection: TextDirectionHeuristic
        // Password fields always lay out left to right, whatever the view's direction setting.
        if (view.transformationMethod is PasswordTransformationMethod) {
            textDirection = TextDirectionHeuristics.LTR
        } else if (sdkInt >= 28 && (view.inputType and InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
            // Phone input follows the direction of the locale's digits.
            val digit = DecimalFormatSymbols.getInstance(view.textLocale).digitStrings[0]
            val directionality = Character.getDirectionality(digit.codePointAt(0))
            textDirection = if (directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT &&
                directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
            ) {
                TextDirectionHeuristics.LTR
            } else {
                TextDirectionHeuristics.RTL
            }
        } else {
            // Explicit direction constants map one-to-one onto heuristics. Any other value, such
            // as inherit, falls back to first-strong, defaulting to the layout direction: an RTL
            // layout gives FIRSTSTRONG_RTL.
            val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
            textDirection = when (view.textDirection) {
                View.TEXT_DIRECTION_ANY_RTL -> TextDirectionHeuristics.ANYRTL_LTR
                View.TEXT_DIRECTION_LTR -> TextDirectionHeuristics.LTR
                View.TEXT_DIRECTION_RTL -> TextDirectionHeuristics.RTL
                View.TEXT_DIRECTION_LOCALE -> TextDirectionHeuristics.LOCALE
                View.TEXT_DIRECTION_FIRST_STRONG_LTR -> TextDirectionHeuristics.FIRSTSTRONG_LTR
                View.TEXT_DIRECTION_FIRST_STRONG_RTL -> TextDirectionHeuristics.FIRSTSTRONG_RTL
                else -> if (isRtl) TextDirectionHeuristics.FIRSTSTRONG_RTL else TextDirectionHeuristics.FIRSTSTRONG_LTR
            }
        }
        builder.setTextDirection(textDirection)
        return builder.build()
    }

    fun getTransactionDispatcher(database: RoomDatabase): CoroutineDispatcher {
        val backingFieldMap = database.backingFieldMap
        var dispatcher = backingFieldMap["TransactionDispatcher"]
        if (dispatcher == null) {
            dispatcher = database.transactionExecutor.asCoroutineDispatcher()
            backingFieldMap["TransactionDispatcher"] = dispatcher
        }
        return dispatcher as CoroutineDispatcher
    }

    fun parseCacheHeaders(response: NetworkResponse): Cache.Entry? {
        // Expiry times are computed from the local clock at parse time, not from the server's Date
        // header.
        val now = System.currentTimeMillis()
        // A response without a header map cannot be cached, so null is returned and no entry is
        // created.
        val headers = response.headers ?: return null
        val dateHeader = headers["Date"]
        // A missing or unparseable Date header becomes 0, which also turns off the Expires
        // fallback below.
        val serverDate = if (dateHeader != null) parseDateAsEpoch(dateHeader) else 0L
        val cacheControl = headers["Cache-Control"]
        var hasCacheControl = false
        var mustRevalidate = false
        var maxAge = 0L
        var staleWhileRevalidate = 0L
        if (cacheControl != null) {
            // Directives are comma-separated. Trailing empty pieces are dropped, and each
            // remaining token is trimmed before it is matched exactly.
            val tokens = cacheControl.split(",").dropLastWhile { it.isEmpty() }
            for (token in tokens) {
                val directive = token.trim()
                // Either directive anywhere in the header vetoes caching entirely, even if a
                // max-age came earlier in the list.
                if (directive == "no-cache" || directive == "no-store") {
                    return null
                }
                if (directive.startsWith("max-age=")) {
                    try {
                        // The value starts after the 8 characters of "max-age=". A non-numeric
                        // value leaves maxAge at its previous value, normally 0.
                        maxAge = java.lang.Long.parseLong(directive.substring(8))
                    } catch (e: Exception) {
                        // Malformed values are ignored.
                    }
                } else if (directive.startsWith("stale-while-revalidate=")) {
                    try {
                        // The value starts after the 23 characters of "stale-while-revalidate=".
                        // It extends how long the entry may still be served after the soft expiry.
                        staleWhileRevalidate = java.lang.Long.parseLong(directive.substring(23))
                    } catch (e: Exception) {
                        // Malformed values are ignored.
                    }
                } else if (directive == "must-revalidate" || directive == "proxy-revalidate") {
                    mustRevalidate = true
                }
            }
            // The header's mere presence selects the Cache-Control rule, even when no directive
            // was recognised. In that case maxAge stays 0 and the soft expiry is now.
            hasCacheControl = true
        }
        val expiresHeader = headers["Expires"]
        val serverExpires = if (expiresHeader != null) parseDateAsEpoch(expiresHeader) else 0L
        val lastModifiedHeader = headers["Last-Modified"]
        val lastModified = if (lastModifiedHeader != null) parseDateAsEpoch(lastModifiedHeader) else 0L
        val serverEtag = headers["ETag"]
        val softExpire: Long
        val finalExpire: Long
        if (hasCacheControl) {
            // The time is in milliseconds. With now = 1,000,000, max-age=60 and
            // stale-while-revalidate=30, the soft expiry is 1,060,000 and the hard expiry
            // 1,090,000. With must-revalidate, both are 1,060,000.
            softExpire = now + maxAge * 1000L
            finalExpire = if (mustRevalidate) softExpire else staleWhileRevalidate * 1000L + softExpire
        } else if (serverDate > 0L && serverExpires >= serverDate) {
            // Only the server's own Expires minus Date interval is used, so clock skew between
            // client and server does not matter. Date 10:00:00 with Expires 10:05:00 gives now +
            // 300,000 ms.
            softExpire = now + (serverExpires - serverDate)
            finalExpire = softExpire
        } else {
            // With neither rule usable, both times are 0. That lies before any current time, so
            // the entry is stale as soon as it is stored.
            softExpire = 0L
            finalExpire = 0L
        }
        // The entry keeps the body, the validators (ETag and Last-Modified) and both header views,
        // so a later revalidation request can send conditional headers.
        val entry = Cache.Entry()
        entry.data = response.data
        entry.etag = serverEtag
        entry.softTtl = softExpire
        entry.ttl = finalExpire
        entry.serverDate = serverDate
        entry.lastModified = lastModified
        entry.responseHeaders = headers
        entry.allResponseHeaders = response.allHeaders
        return entry
    }

    fun parseCharset(headers: Map<String, String>?): String {
        // Null headers, a missing Content-Type and a Content-Type without a charset parameter all
        // fall back to "utf-8".
        if (headers == null) {
            return "utf-8"
        }
        val contentType = headers["Content-Type"]
        if (contentType != null) {
            // Index 0 is the media type itself, so parameter parsing starts at 1.
            val params = contentType.split(";").dropLastWhile { it.isEmpty() }
            for (i in 1 until params.size) {
                val pair = params[i].trim().split("=").dropLastWhile { it.isEmpty() }
                // For "text/html; charset=ISO-8859-1" this returns "ISO-8859-1". The key match is
                // case-sensitive, and "charset=" with no value splits to one element and is
                // skipped.
                if (pair.size == 2 && pair[0] == "charset") {
                    return pair[1]
                }
            }
        }
        return "utf-8"
    }

    fun parseDateAsEpoch(dateStr: String): Long {
        return try {
            // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
            // Locale.US keeps day and month names parseable whatever the device language.
            val format: DateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
            format.timeZone = TimeZone.getTimeZone("GMT")
            format.parse(dateStr).time
        } catch (e: ParseException) {
            // The strings "0" and "-1" are logged only at verbose level. Any other unparseable
            // value is logged as an error, and both cases return 0.
            if ("0" != dateStr && "-1" != dateStr) {
                VolleyLog.e(e, "Unable to parse dateStr: %s, falling back to 0", dateStr)
            } else {
                VolleyLog.v("Unable to parse dateStr: %s, falling back to 0", dateStr)
            }
            0L
        }
    }

    @OptIn(ExperimentalPermissionsApi::class)
    @androidx.compose.runtime.Composable
    internal fun RequestPermissionsOnEvent(
        permissions: List<MutablePermissionState>,
        event: androidx.lifecycle.Lifecycle.Event = androidx.lifecycle.Lifecycle.Event.ON_RESUME
    ) {
        // The observer is remembered per permissions list, so a new list builds a new observer.
        // The DisposableEffect below then swaps the registration.
        val observer = remember(permissions) {
            LifecycleEventObserver { _, currentEvent ->
                if (currentEvent == event) {
                    // Only permissions that are not yet granted are refreshed when the chosen
                    // event arrives. A permission granted in system settings is therefore picked
                    // up when the screen resumes.
                    for (permission in permissions) {
                        if (permission.status != PermissionStatus.Granted) {
                            permission.refreshPermissionStatus()
                        }
                    }
                }
            }
        }
        val lifecycle = LocalLifecycleOwner.current.lifecycle
        // Adding an observer to an already resumed lifecycle replays events up to the current
        // state, so the refresh also runs right after the first composition. On dispose, or when
        // either key changes, the old observer is removed.
        DisposableEffect(lifecycle, observer) {
            lifecycle.addObserver(observer)
            onDispose { lifecycle.removeObserver(observer) }
        }
    }

    @androidx.compose.runtime.Composable
    fun NavigationScreen(
        onBack: () -> Unit,
        onDestinationSelected: (PlaceResult) -> Unit,
        viewModel: SearchViewModel = hiltViewModel()
    ) {
        // Both reads collect the same UI state flow, one for the query and one for the
        // predictions.
        val query = viewModel.uiStateFlow.collectAsState().value.query
        val searchResults = viewModel.uiStateFlow.collectAsState().value.predictions
        val recentSearches by viewModel.recentSearches.collectAsState()
        val bookmarks by viewModel.bookmarks.collectAsState()
        // These two local states are the only thing deciding which sheet, if any, is drawn after
        // the main surface.
        var showAddBookmark by remember { mutableStateOf(false) }
        var editingBookmark by remember { mutableStateOf<Bookmark?>(null) }
        val focusRequester = remember { FocusRequester() }
        // The Unit key runs this once per entry into composition, focusing the search field. It
        // needs SearchField to have attached the same requester first.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
        // The back action passes an empty query to the view model before calling onBack, and both
        // the back arrow and the close icon use it.
        val handleBack = {
            viewModel.onQueryChange("")
            onBack()
        }
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(Modifier.fillMaxSize()) {
                SearchField(
                    query = query,
                    placeholder = "Search",
                    onQueryChange = { viewModel.onQueryChange(it) },
                    onBack = handleBack,
                    focusRequester = focusRequester
                )
                val pendingLabel = viewModel.pendingLabelFlow.collectAsState().value
                // The home content shows only while the query is blank and no label is pending.
                // Typing, or a pending label, switches the screen to the results list.
                if (query.isBlank() && pendingLabel == null) {
                    SavedPlacesSection(
                        bookmarks = bookmarks,
                        onClick = BookmarkSelectLambda(viewModel, onDestinationSelected),
                        onEdit = { editingBookmark = it },
                        onAdd = { showAddBookmark = true }
                    )
                    // With no recent searches a centred prompt replaces the recent list. Otherwise
                    // a header with a clear-all action is followed by one row per search.
                    if (recentSearches.isEmpty()) {
                        WhereToGoHeader()
                    } else {
                        RecentSection(onClear = { viewModel.clearRecentSearches() })
                        for (search in recentSearches) {
                            RecentSearchItem(
                                search = search,
                                onClick = { viewModel.onRecentSearchSelected(search, onDestinationSelected) },
                                onDelete = { viewModel.deleteRecentSearch(search) }
                            )
                        }
                    }
                } else {
                    // The pending label is forwarded so that the list can show its address-picking
                    // banner and hint. A chosen prediction goes through the select lambda object.
                    SearchResultsList(
                        predictions = searchResults,
                        pendingLabel = pendingLabel,
                        onSelect = PredictionSelectLambda(viewModel, onDestinationSelected)
                    )
                }
            }
        }
        // Submitting starts the add flow in the view model with the typed label and closes the
        // sheet in the same click.
        if (showAddBookmark) {
            AddBookmarkSheet(
                onDismiss = { showAddBookmark = false },
                onSubmit = { label ->
                    viewModel.beginAddBookmark(label)
                    showAddBookmark = false
                }
            )
        }
        // A delegated var cannot be smart-cast, so it is copied into a local val. The callbacks
        // then capture one non-null bookmark.
        val editing = editingBookmark
        if (editing != null) {
            BookmarkEditSheet(
                bookmark = editing,
                onDismiss = { editingBookmark = null },
                onEdit = { label ->
                    viewModel.renameBookmark(editing, label)
                    editingBookmark = null
                },
                onDelete = {
                    viewModel.deleteBookmark(editing)
                    editingBookmark = null
                }
            )
        }
    }

    @androidx.compose.runtime.Composable
    fun AddPlaceButton(onClick: () -> Unit) {
        // The fixed 100 by 88 dp size keeps the add tile in line with the bookmark cards in the
        // same row.
        Card(
            modifier = Modifier.width(100.dp).height(88.dp),
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
        ) {
            // The click handler is passed to AddPlaceCard, which supplies the tile's content.
            AddPlaceCard(onClick, 0).Content()
        }
    }

    @androidx.compose.runtime.Composable
    fun SearchField(
        query: String,
        placeholder: String,
        onQueryChange: (String) -> Unit,
        onBack: () -> Unit,
        focusRequester: FocusRequester
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                PlaceFieldIcons.BackIconContent.Content()
            }
            // The field takes all the width between the two icon buttons. It holds the requester
            // that NavigationScreen focuses, and its container and indicator are transparent so
            // the row background shows through.
            TextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier.weight(1f).focusRequester(focusRequester),
                textStyle = MaterialTheme.typography.bodyLarge,
                placeholder = { Text(placeholder) },
                trailingIcon = {
                    if (query.isNotEmpty()) {
                        // The clear icon shows only when there is text. It sends an empty string
                        // back through onQueryChange rather than changing state directly.
                        IconButton(onClick = { onQueryChange("") }) {
                            PlaceFieldIcons.ClearTextIconContent.Content()
                        }
                    }
                },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    imeAction = ImeAction.Search
                ),
                keyboardActions = KeyboardActions(onSearch = { }),
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
                )
            )
            // This and the back arrow both call onBack.
            IconButton(onClick = onBack) {
                PlaceFieldIcons.CloseSearchIconContent.Content()
            }
        }
        // The divider sits outside the row, so it is emitted into the caller's layout directly
        // under the field.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    }

    @androidx.compose.runtime.Composable
    fun BookmarkCard(bookmark: Bookmark, onClick: () -> Unit, onEdit: () -> Unit) {
        Card(
            modifier = Modifier.width(140.dp),
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            // clickable comes before padding, so the padded area also responds to taps.
            Row(
                modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label takes the remaining width and is cut to one line with an ellipsis,
                // which keeps the edit icon visible for long labels.
                Text(
                    text = bookmark.label,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelLarge
                )
                // The edit button handles its own taps, so editing does not also select the
                // bookmark.
                IconButton(onClick = onEdit, modifier = Modifier.size(24.dp)) {
                    PlaceFieldIcons.EditIconContent.Content()
                }
            }
        }
    }

    @androidx.compose.runtime.Composable
    fun SavedPlacesSection(
        bookmarks: List<Bookmark>,
        onClick: (Bookmark) -> Unit,
        onEdit: (Bookmark) -> Unit,
        onAdd: () -> Unit
    ) {
        Column(Modifier.padding(top = 16.dp)) {
            Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Filled.Star,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    "Saved Places",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.labelMedium
                )
            }
            Spacer(Modifier.height(8.dp))
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Bookmarks are laid out in list order, and the add tile is always appended last,
                // even when the list is empty.
                items(bookmarks) { bookmark ->
                    BookmarkCard(bookmark, onClick = { onClick(bookmark) }, onEdit = { onEdit(bookmark) })
                }
                item {
                    AddPlaceButton(onClick = onAdd)
                }
            }
            Spacer(Modifier.height(16.dp))
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        }
    }

    @androidx.compose.runtime.Composable
    fun WhereToGoHeader() {
        Box(Modifier.fillMaxWidth().padding(top = 64.dp), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    Icons.Filled.Place,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f)
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    "Where would you like to go?",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }

    @androidx.compose.runtime.Composable
    fun SearchResultsList(
        predictions: List<PlacePrediction>,
        pendingLabel: String?,
        onSelect: (PlacePrediction) -> Unit
    ) {
        // A pending label adds a banner above the results telling the user which bookmark the
        // chosen address is for.
        if (pendingLabel != null) {
            Text(
                "Pick an address for \"$pendingLabel\"",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium
            )
        }
        // With no predictions only a hint is shown. Its text depends on whether an address is
        // being picked for a label, and the early return skips the card.
        if (predictions.isEmpty()) {
            Box(Modifier.fillMaxWidth().padding(top = 48.dp), contentAlignment = Alignment.Center) {
                Text(
                    if (pendingLabel != null) "Type the address\u2026" else "Type a destination\u2026",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            return
        }
        Card(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp).fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            // Dividers are drawn only between rows, so n predictions get n - 1 dividers. Every
            // prediction is composed at once inside the card, not lazily.
            predictions.forEachIndexed { index, result ->
                if (index > 0) {
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                }
                Text(
                    text = result.fullText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(result) }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }

    @androidx.compose.runtime.Composable
    fun RecentSearchItem(search: RecentSearch, onClick: () -> Unit, onDelete: () -> Unit) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Filled.History,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f)
            )
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    search.name,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium
                )
                // The second line is left out for a blank address, so such rows show only the
                // name.
                if (!search.address.isBlank()) {
                    Text(
                        search.address,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // The delete button handles its own taps, so removing an entry does not also select
            // it.
            IconButton(onClick = onDelete, modifier = Modifier.size(36.dp)) {
                PlaceFieldIcons.RemoveIconContent.Content()
            }
        }
    }

    @androidx.compose.runtime.Composable
    fun RecentSection(onClear: () -> Unit) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Filled.History,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    "Recent",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.labelMedium
                )
            }
            // The clear-all button only forwards the tap, and NavigationScreen maps it to the view
            // model's clear call.
            TextButton(onClick = onClear) {
                PlaceButtons.ClearAllContent.Content()
            }
        }
    }

    fun findViewTreeLifecycleOwner(view: android.view.View): LifecycleOwner? {
        // The walk starts at the view itself and climbs through parents while they are Views. It
        // returns the first owner tagged on the way, or null at the root.
        return generateSequence(view) { it.parent as? android.view.View }
            .mapNotNull { it.getTag(androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner) as? LifecycleOwner }
            .firstOrNull()
    }

    fun setViewTreeLifecycleOwner(view: android.view.View, owner: LifecycleOwner?) {
        // A null owner clears the tag on this view, so a later lookup continues to the parents.
        view.setTag(androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner, owner)
    }

    fun setDecorFitsSystemWindows(window: android.view.Window, decorFitsSystemWindows: Boolean) {
        // With decorFitsSystemWindows true, content fits the system windows. Below API 30 the same is done by clearing
        // these layout flags, and false sets them.
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows)
        } else {
            @Suppress("DEPRECATION")
            window.decorView.let { view ->
                // 0x700: layout stable, hide navigation and fullscreen layout flags.
                @Suppress("DEPRECATION")
                (view.systemUiVisibility.let {
                    // Clearing with the inverted mask or setting with or changes only the bits in
                    // 0x700, and every other visibility flag keeps its value.
                    if (decorFitsSystemWindows) it and 0x700.inv()
                    else it or 0x700
                }).also { flags ->
                    @Suppress("DEPRECATION")
                    view.systemUiVisibility = flags
                }
            }
        }
    }
}
