/*
 * ContentLambda routes each call by caseId: ids 0, 1 and 3 go to measure, 2, 4 and 5 to
 * composeModifier, 7 and any unlisted id to composeCardContent, and 6, 8 and 9 run bodies written
 * inline in invoke. Arguments arrive as Any? and are cast to the types each body expects, so a
 * caseId paired with the wrong arguments fails with ClassCastException. Case 4 of composeModifier
 * wraps a remembered E0_2 holder in a new ContentLambda with caseId 3, so the measure step reads
 * the size field that composeModifier keeps current. Cached values follow one pattern throughout:
 * P() is read, and a new value is built and passed to m0 only when g reports a changed key or P()
 * returned N.n_2.a.
 */
package app.ui.transition

import F.E0_2
import F.r0_2
import L.A0_2
import L.P2_2
import L.R2_2
import L.S2_2
import N.T0_2
import N.m0_2
import N.u1_2
import N.x1_2
import com.raltadex.app.domain.model.PlaceResult
import search.PlaceSearchState
import u0.s0_2
import z.k0_2
import java.util.ArrayList

/**
 * Several Compose lambdas sharing one class; [caseId] selects the body that runs.
 */
class ContentLambda(
    val captured: Any?,
    val caseId: Int,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * For the measure cases, p3 is unwrapped through its a field into the Long passed as
     * constraints. The composeCardContent branches and the inline bodies of cases 6, 8 and 9 all
     * return Unit.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? =
        when (caseId) {
            0 -> measure(
                p1 as r0.L_2,
                p2 as r0.I,
                (p3 as N0.a_2).a
            )

            1 -> measure(
                p1 as r0.L_2,
                p2 as r0.I,
                (p3 as N0.a_2).a
            )

            // Only ids 2, 4 and 5 reach composeModifier, which switches on caseId again, so its
            // else branch runs only for 5.
            2 -> composeModifier(
                p1 as Z.o_2,
                p2 as N.o_2
            )

            3 -> measure(
                p1 as r0.L_2,
                p2 as r0.I,
                (p3 as N0.a_2).a
            )

            4 -> composeModifier(
                p1 as Z.o_2,
                p2 as N.o_2
            )

            5 -> composeModifier(
                p1 as Z.o_2,
                p2 as N.o_2
            )

            6 -> {
                // Materializes the captured modifier and sets it on the node being updated
                val updaterComposer = (p1 as T0_2).a
                val composer = p2 as N.o_2
                val keyHash = (composer as N.s_2).P
                val materialized = U1.g_2.j0(composer, captured as Z.o_2)
                val nodeComposer = updaterComposer as N.s_2
                nodeComposer.a0(509942095)
                G2.a_2.f0(nodeComposer, materialized, t0.l_2.c)
                val setKeyHash = t0.l_2.f
                // keyHash was read from p2, but here P() is read from the updater's composer; the
                // write through c.g_2.s happens only when O_3 is set or the two values differ.
                if (nodeComposer.O_3 || nodeComposer.P() != keyHash) {
                    c.g_2.s(keyHash, nodeComposer, keyHash, setKeyHash)
                }
                nodeComposer.t(false)
                Unit
            }

            7 -> composeCardContent(
                p1 as z.y_2,
                p2 as N.o_2,
                (p3 as Number).toInt()
            )

            8 -> {
                val composerImpl = p2 as N.s_2
                composerImpl.a0(-1093575391)
                val callback = captured as Function1<*, *>
                // The callback is the only key. t0.i0_2(1, callback) is rebuilt only when g
                // reports a change or P() returned N.n_2.a, so action stays the same object across
                // passes while the callback is unchanged.
                val changed = composerImpl.g(callback)
                var remembered: Any? = composerImpl.P()
                if (changed || remembered === N.n_2.a) {
                    remembered = t0.i0_2(1, callback)
                    composerImpl.m0(remembered)
                }
                val action = remembered as Function0<*>
                composerImpl.t(false)
                U1.g_2.i(action, null, false, null, null, e2.c_2.d, composerImpl, 196608, 30)
                Unit
            }

            9 -> {
                val composer = p2 as N.o_2
                val changedFlags = (p3 as Number).toInt()
                // The skip needs the bits under mask 0x51 to equal exactly 16 and G() to be true.
                // For example, flags 0x11 give 17 and always fall through to c1.b_2.m.
                if ((changedFlags and 0x51) == 16 && (composer as N.s_2).G()) {
                    (composer as N.s_2).U()
                } else {
                    c1.b_2.m(b.K_2(captured as e2.y_2, 2), composer, 0)
                }
                Unit
            }

            else -> composeCardContent(
                p1 as z.y_2,
                p2 as N.o_2,
                (p3 as Number).toInt()
            )
        }

    fun composeModifier(
        modifier: Z.o_2,
        composer: N.o_2
    ): Z.o_2 {
        // Each P() result below is compared with this marker by identity (===). Only that exact
        // object triggers a first build; a stored value that is merely equal does not.
        val emptySlot = N.n_2.a
        return when (caseId) {
            2 -> {
                val composerImpl = composer as N.s_2
                composerImpl.a0(-1415685722)
                val rememberKey = captured as k0_2
                composerImpl.a0(1157296644)
                // The captured k0_2 is the only key, so the same z.J object is returned on every
                // pass where g reports no change.
                val changed = composerImpl.g(rememberKey)
                var remembered: Any? = composerImpl.P()
                if (changed || remembered === emptySlot) {
                    remembered = z.J(rememberKey)
                    composerImpl.m0(remembered)
                }
                composerImpl.t(false)
                val result = remembered as z.J
                composerImpl.t(false)
                result
            }
            4 -> {
                val composerImpl = composer as N.s_2
                composerImpl.a0(1582736677)
                val density = composerImpl.m(s0_2.e) as N0.b_2
                val fontResolver = composerImpl.m(s0_2.h) as G0.d_2
                val layoutDirection = composerImpl.m(s0_2.k) as N0.l_2
                val style = captured as B0.F_2
                composerImpl.a0(511388516)
                // This uses `or` rather than `||`, so g runs for both the style and the
                // layoutDirection on every pass, even when the first key already reports a change.
                val styleChanged = composerImpl.g(style) or composerImpl.g(layoutDirection)
                var rememberedStyle: Any? = composerImpl.P()
                if (styleChanged || rememberedStyle === emptySlot) {
                    rememberedStyle = O2.e_2.Y(style, layoutDirection)
                    composerImpl.m0(rememberedStyle)
                }
                composerImpl.t(false)
                val resolvedStyle = rememberedStyle as B0.F_2
                composerImpl.a0(511388516)
                val fontChanged = composerImpl.g(fontResolver) or composerImpl.g(resolvedStyle)
                var rememberedFont: Any? = composerImpl.P()
                if (fontChanged || rememberedFont === emptySlot) {
                    val styleData = resolvedStyle.a
                    // Null fields get fallbacks before the resolver call: a null weight becomes
                    // G0.l_2.p, a null d gives 0 and a null e gives 1. For example, a style with
                    // only f set resolves as (f, G0.l_2.p, 0, 1).
                    val weight = styleData.c_3
                    rememberedFont = (fontResolver as G0.f_2).b(
                        styleData.f,
                        weight ?: G0.l_2.p,
                        styleData.d?.a ?: 0,
                        styleData.e?.a ?: 1
                    )
                    composerImpl.m0(rememberedFont)
                }
                composerImpl.t(false)
                val fontState = rememberedFont as u1_2
                composerImpl.a0(-492369756)
                var rememberedSize: Any? = composerImpl.P()
                // The holder has no key, so it is created only on the first pass. Afterwards it is
                // updated in place rather than replaced, which keeps the one E0_2 object that the
                // measure lambda captures.
                if (rememberedSize === emptySlot) {
                    val value = fontState.value
                    val created = E0_2()
                    rememberedSize = created
                    created.a = layoutDirection
                    created.b = density
                    created.c = fontResolver
                    created.d = style
                    created.e = value
                    // The first build uses the captured style, while the later comparison uses
                    // resolvedStyle. Whenever Y returned a different object, the check below
                    // therefore replaces d and recomputes f in the same pass.
                    created.f = r0_2.b(style, density, fontResolver)
                    composerImpl.m0(rememberedSize)
                }
                composerImpl.t(false)
                val minSize = rememberedSize as E0_2
                val value = fontState.value
                // Recompute the minimum size when any of its inputs changed
                if (layoutDirection !== minSize.a || density != minSize.b || fontResolver != minSize.c ||
                    resolvedStyle != minSize.d || value != minSize.e
                ) {
                    // layoutDirection is compared by identity and the other inputs with equals.
                    // r0_2.b runs only inside this branch, so a pass with unchanged inputs reuses
                    // the stored packed size.
                    minSize.a = layoutDirection
                    minSize.b = density
                    minSize.c = fontResolver
                    minSize.d = resolvedStyle
                    minSize.e = value
                    minSize.f = r0_2.b(resolvedStyle, density, fontResolver)
                }
                // Each call creates a new ContentLambda around the same holder. measure's else
                // branch reads minSize.f when it runs, so it sees whatever was last written above.
                val result = androidx.compose.ui.layout.a_2.g(Z.l_2.b, ContentLambda(minSize, 3))
                composerImpl.t(false)
                result
            }
            else -> {
                val composerImpl = composer as N.s_2
                composerImpl.a0(1980580247)
                val density = composerImpl.m(s0_2.e) as N0.b_2
                composerImpl.a0(-492369756)
                var rememberedState: Any? = composerImpl.P()
                if (rememberedState === emptySlot) {
                    // The state created from N0.k_2(0L) and x1_2.a has no key, so one instance
                    // persists across passes and is also used as a key below.
                    rememberedState = U1.l_2.A0(N0.k_2(0L), x1_2.a)
                    composerImpl.m0(rememberedState)
                }
                composerImpl.t(false)
                val sizeState = rememberedState as m0_2
                val state = captured as H.W_2
                val stateLambda = C.g_2(3, state, sizeState)
                composerImpl.a0(-753410549)
                // H.a0_2(density, sizeState, 1) is rebuilt only when g reports a change in
                // sizeState or density. stateLambda, by contrast, is built fresh on every pass
                // without caching.
                val keysChanged = composerImpl.g(sizeState) or composerImpl.g(density)
                var rememberedCallback: Any? = composerImpl.P()
                if (keysChanged || rememberedCallback === emptySlot) {
                    rememberedCallback = H.a0_2(density, sizeState, 1)
                    composerImpl.m0(rememberedCallback)
                }
                val callback = rememberedCallback as Function1<*, *>
                composerImpl.t(false)
                val combined = w.i0_2(2, stateLambda, callback)
                // Of the three branches, only this one uses the incoming modifier; cases 2 and 4
                // return values that ignore it.
                val result = U1.g_2.Q(modifier, u0.s_2.y, combined)
                composerImpl.t(false)
                result
            }
        }
    }

    fun composeCardContent(
        scope: z.y_2,
        composer: N.o_2,
        flags: Int
    ) {
        val baseModifier = Z.l_2.b
        when (caseId) {
            7 -> {
                // When the bits under mask 0x51 equal 16 and G() is true, U() runs and the method
                // returns before any node is built.
                if ((flags and 0x51) == 16) {
                    val composerImpl = composer as N.s_2
                    if (composerImpl.G()) {
                        composerImpl.U()
                        return
                    }
                }
                // Row: search icon followed by the selected place or a placeholder
                val rowModifier = androidx.compose.foundation.layout.a_2.k(baseModifier, 16f, 13f)
                val verticalAlignment = Z.a_2.j
                val spacing = z.h_2(12f)
                val uiState = captured as u1_2
                val composerImpl = composer as N.s_2
                composerImpl.a0(693286680)
                // The row node is set up in a fixed order. First the key hash P and p() are read
                // and the composer's a is checked against N.e_2, calling q4.M_2.G when it fails.
                // Next d0 runs, then o(nodeFactory) when O_3 is set or p0 otherwise. Finally the
                // policy, locals and key hash are stored before c.g_2.t runs the content.
                val rowPolicy = z.c0_2.a(spacing, verticalAlignment, composerImpl)
                composerImpl.a0(-1323940314)
                val rowKeyHash = composerImpl.P
                val rowLocals = composerImpl.p()
                val nodeFactory = t0.l_2.b
                val rowContent = androidx.compose.ui.layout.a_2.i(rowModifier)
                // This check is computed once and reused for the column below, since both nodes
                // use the same composer.
                val validApplier = composerImpl.a is N.e_2
                if (!validApplier) {
                    q4.M_2.G()
                }
                composerImpl.d0()
                if (composerImpl.O_3) {
                    composerImpl.o(nodeFactory)
                } else {
                    composerImpl.p0()
                }
                val setMeasurePolicy = t0.l_2.e
                G2.a_2.f0(composerImpl, rowPolicy, setMeasurePolicy)
                val setLocals = t0.l_2.d
                G2.a_2.f0(composerImpl, rowLocals, setLocals)
                val setKeyHash = t0.l_2.f
                // The key hash is written only when O_3 is set or P() no longer matches
                // rowKeyHash.
                if (composerImpl.O_3 || composerImpl.P() != rowKeyHash) {
                    c.g_2.s(rowKeyHash, composerImpl, rowKeyHash, setKeyHash)
                }
                c.g_2.t(composerImpl, rowContent, composerImpl, 0, 2058660585)
                // Build the search icon once and cache it
                var searchIcon = N1.a_2.c
                // N1.a_2.c is a static slot. The first call builds the icon from the path commands
                // below and stores it there, and every later call, from any instance, finds it
                // non-null and skips the build.
                if (searchIcon == null) {
                    val builder = j0.d_2("Filled.Search", false)
                    val fill = f0.J(f0.s_2.b)
                    val path = app.db.schema.J(9)
                    path.x(15.5f, 14.0f)
                    path.u(-0.79f)
                    path.w(-0.28f, -0.27f)
                    path.o(15.41f, 12.59f, 16.0f, 11.11f, 16.0f, 9.5f)
                    path.o(16.0f, 5.91f, 13.09f, 3.0f, 9.5f, 3.0f)
                    path.B(3.0f, 5.91f, 3.0f, 9.5f)
                    path.B(5.91f, 16.0f, 9.5f, 16.0f)
                    path.p(1.61f, 0.0f, 3.09f, -0.59f, 4.23f, -1.57f)
                    path.w(0.27f, 0.28f)
                    path.F(0.79f)
                    path.w(5.0f, 4.99f)
                    path.v(20.49f, 19.0f)
                    path.w(-4.99f, -5.0f)
                    path.j()
                    path.x(9.5f, 14.0f)
                    path.o(7.01f, 14.0f, 5.0f, 11.99f, 5.0f, 9.5f)
                    path.B(7.01f, 5.0f, 9.5f, 5.0f)
                    path.B(14.0f, 7.01f, 14.0f, 9.5f)
                    path.B(11.99f, 14.0f, 9.5f, 14.0f)
                    path.j()
                    j0.d_2.a(builder, path.n as ArrayList<*>, fill)
                    searchIcon = builder.b()
                    N1.a_2.c = searchIcon
                }
                val colorsLocal = L.a0_2.a
                // The tint is field a of the L.Y_2 read from L.a0_2.a. The same colors local later
                // supplies field q for the text colours.
                val tint = (composerImpl.m(colorsLocal) as L.Y_2).a
                A0_2.b(
                    searchIcon, null, androidx.compose.foundation.layout.d_2.i(baseModifier, 20f), tint,
                    composerImpl, 432, 0
                )
                composerImpl.a0(-483455358)
                // The column is opened inside the row and repeats the same node sequence.
                // nodeFactory, setMeasurePolicy, setLocals and setKeyHash are reused from the row
                // setup.
                val columnPolicy = z.x_2.a(z.k_2.c, Z.a_2.l, composerImpl)
                composerImpl.a0(-1323940314)
                val columnKeyHash = composerImpl.P
                val columnLocals = composerImpl.p()
                val columnContent = androidx.compose.ui.layout.a_2.i(baseModifier)
                if (!validApplier) {
                    q4.M_2.G()
                }
                composerImpl.d0()
                if (composerImpl.O_3) {
                    composerImpl.o(nodeFactory)
                } else {
                    composerImpl.p0()
                }
                G2.a_2.f0(composerImpl, columnPolicy, setMeasurePolicy)
                G2.a_2.f0(composerImpl, columnLocals, setLocals)
                if (composerImpl.O_3 || composerImpl.P() != columnKeyHash) {
                    c.g_2.s(columnKeyHash, composerImpl, columnKeyHash, setKeyHash)
                }
                c.g_2.t(composerImpl, columnContent, composerImpl, 0, 2058660585)
                // A selected place shows two texts: its name in typography field j, and its
                // address in field l with colour q at factor 0.5. With no selected place, a single
                // placeholder uses field j with colour q at 0.45. selectedPlace is re-read from
                // uiState.value for each use, and the `!!` relies on it still being non-null.
                if ((uiState.value as PlaceSearchState).selectedPlace != null) {
                    composerImpl.a0(309657244)
                    val place: PlaceResult = (uiState.value as PlaceSearchState).selectedPlace!!
                    val name = place.name
                    val typographyLocal = S2_2.a
                    val titleStyle = (composerImpl.m(typographyLocal) as R2_2).j
                    P2_2.b(
                        name, null, 0L, 0L, null, G0.l_2.q, null, 0L, null, null, 0L, 2, false, 1, 0, null,
                        titleStyle, composerImpl, 196608, 3120, 55262
                    )
                    val placeForAddress: PlaceResult = (uiState.value as PlaceSearchState).selectedPlace!!
                    val address = placeForAddress.address
                    val addressStyle = (composerImpl.m(typographyLocal) as R2_2).l
                    P2_2.b(
                        address, null, f0.s_2.b((composerImpl.m(colorsLocal) as L.Y_2).q, 0.5f), 0L, null,
                        null, null, 0L, null, null, 0L, 2, false, 1, 0, null, addressStyle, composerImpl, 0,
                        3120, 55290
                    )
                    composerImpl.t(false)
                } else {
                    composerImpl.a0(310525151)
                    val hintStyle = (composerImpl.m(S2_2.a) as R2_2).j
                    P2_2.b(
                        "Where to?", null, f0.s_2.b((composerImpl.m(colorsLocal) as L.Y_2).q, 0.45f), 0L, null,
                        null, null, 0L, null, null, 0L, 0, false, 0, 0, null, hintStyle, composerImpl, 6, 0,
                        65530
                    )
                    composerImpl.t(false)
                }
                // These two calls pair with the two c.g_2.t calls above in reverse order, the
                // first for the column and the second for the row.
                c.g_2.u(composerImpl, false, true, false, false)
                c.g_2.u(composerImpl, false, true, false, false)
            }
            else -> {
                if ((flags and 0x51) == 16) {
                    val composerImpl = composer as N.s_2
                    if (composerImpl.G()) {
                        composerImpl.U()
                        return
                    }
                }
                // Any caseId other than 7 builds a single column around the captured g2.v_2. It
                // follows the same node sequence as the row branch, but passes Z.a_2.m as the
                // horizontal alignment.
                val columnModifier = androidx.compose.foundation.layout.a_2.k(baseModifier, 16f, 12f)
                val horizontalAlignment = Z.a_2.m
                val voiceContent = captured as g2.v_2
                val composerImpl = composer as N.s_2
                composerImpl.a0(-483455358)
                val columnPolicy = z.x_2.a(z.k_2.c, horizontalAlignment, composerImpl)
                composerImpl.a0(-1323940314)
                val columnKeyHash = composerImpl.P
                val columnLocals = composerImpl.p()
                val nodeFactory = t0.l_2.b
                val columnContent = androidx.compose.ui.layout.a_2.i(columnModifier)
                if (composerImpl.a !is N.e_2) {
                    q4.M_2.G()
                }
                composerImpl.d0()
                if (composerImpl.O_3) {
                    composerImpl.o(nodeFactory)
                } else {
                    composerImpl.p0()
                }
                G2.a_2.f0(composerImpl, columnPolicy, t0.l_2.e)
                G2.a_2.f0(composerImpl, columnLocals, t0.l_2.d)
                val setKeyHash = t0.l_2.f
                if (composerImpl.O_3 || composerImpl.P() != columnKeyHash) {
                    c.g_2.s(columnKeyHash, composerImpl, columnKeyHash, setKeyHash)
                }
                c.g_2.t(composerImpl, columnContent, composerImpl, 0, 2058660585)
                U1.g_2.d(
                    voiceContent, null, g2.j_2.r, null, "voice_content", null, g2.c_2.c, composerImpl,
                    1597824, 42
                )
                // Only one node is opened in this branch, so a single c.g_2.u call pairs with the
                // c.g_2.t above.
                c.g_2.u(composerImpl, false, true, false, false)
            }
        }
    }

    fun measure(
        scope: r0.L_2,
        measurable: r0.I,
        constraints: Long
    ): r0.K_2 {
        return when (caseId) {
            0 -> {
                // The child is measured with the incoming constraints unchanged. The result
                // reports placeable.n and placeable.o and places through u_2, so captured must be
                // an M_2.
                val placeable = measurable.e(constraints)
                scope.M(placeable.n, placeable.o, emptyMap(), u_2(1, placeable, captured as M_2))
            }
            1 -> {
                val placeable = measurable.e(constraints)
                // captured is passed to A1.c_2.C before the check. If scope.y() returns true, a
                // NullPointerException is thrown; otherwise placement goes through z_2 with 0.
                A1.c_2.C(captured)
                if (scope.y()) {
                    throw NullPointerException()
                }
                scope.M(placeable.n, placeable.o, emptyMap(), z_2(placeable, 0))
            }
            else -> {
                androidx.compose.foundation.layout.d_2.a(Z.l_2.b, Float.NaN, Float.NaN)
                // Packed minimum size: width in the high 32 bits, height in the low 32 bits
                val minSize = (captured as E0_2).f
                // Each half of the packed size is clamped into its constraint bounds before
                // remeasuring. A high half of 100, with j and h giving 0 and 80, becomes 80; a low
                // half of 30, with i and g giving 50 and 200, becomes 50. coerceIn throws
                // IllegalArgumentException when a lower bound exceeds its upper bound.
                val placeable = measurable.e(
                    N0.a_2.a(
                        constraints,
                        (minSize shr 32).toInt().coerceIn(N0.a_2.j(constraints), N0.a_2.h(constraints)),
                        0,
                        (minSize and 0xffffffffL).toInt().coerceIn(N0.a_2.i(constraints), N0.a_2.g(constraints)),
                        0,
                        10
                    )
                )
                scope.M(placeable.n, placeable.o, emptyMap(), z_2(placeable, 6))
            }
        }
    }
}
