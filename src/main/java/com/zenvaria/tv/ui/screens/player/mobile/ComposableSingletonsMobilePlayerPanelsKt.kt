/*
 * Holds eleven fixed composable lambdas for the player panels. Eight take a LazyItemScope receiver
 * and each fills one list item: six section headers, three of them preceded by a 6 dp spacer, and
 * two gray hint rows. Three take a RowScope receiver and serve as the Apply, Reset and Cancel
 * button labels. Each is created once by composableLambdaInstance under its own distinct key, and
 * none reads its receiver. As a result, no item here shows data, and any text that depends on
 * state must be built outside these lambdas.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlin.jvm.functions.Function3

/**
 * Capture-free composable lambdas of the player panels, kept as singletons
 * under fixed keys: section headers, empty-list hints and dialog button labels.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$MobilePlayerPanelsKt` {
  /**
   * This header has no spacer of its own above it, unlike SETTINGS and LANGUAGES.
   */
  internal val `lambda$-2010199987`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(
          -2010199987, false,
          @Composable { _: LazyItemScope ->
            SectionHeader("TRACKS")
          }
      ) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * The hint shares its 14 by 10 dp padding, InkSecondary color and 13.5 sp size with the "No
   * subtitles found" hint, so the two stay aligned only if they are edited together.
   */
  internal val `lambda$-1736494382`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(
          -1736494382, false,
          @Composable { _: LazyItemScope ->
            Text(
                text = "Default Audio Track",
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                color = MobilePlayerTokens.InkSecondary,
                fontSize = 13.5.sp
            )
          }
      ) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * The spacer and the header are emitted inside one lazy item, so the 6 dp gap scrolls with the
   * header and counts toward that item's height.
   */
  internal val `lambda$-83848586`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(
          -83848586, false,
          @Composable { _: LazyItemScope ->
            Spacer(Modifier.height(6.dp))
            SectionHeader("SETTINGS")
          }
      ) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * This item follows the same spacer-then-header pattern as SETTINGS.
   */
  internal val `lambda$-22303331`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(
          -22303331, false,
          @Composable { _: LazyItemScope ->
            Spacer(Modifier.height(6.dp))
            SectionHeader("LANGUAGES")
          }
      ) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * This empty-list hint is static, so it shows no count or language.
   */
  internal val `lambda$418232119`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(
          418232119, false,
          @Composable { _: LazyItemScope ->
            Text(
                text = "No subtitles found",
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                color = MobilePlayerTokens.InkSecondary,
                fontSize = 13.5.sp
            )
          }
      ) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * This item repeats the earlier SETTINGS item under a separate key, so the two must be edited
   * together to keep the headers identical.
   */
  internal val `lambda$-857709794`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(
          -857709794, false,
          @Composable { _: LazyItemScope ->
            Spacer(Modifier.height(6.dp))
            SectionHeader("SETTINGS")
          }
      ) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * This header has no leading spacer, so any gap above it has to come from the item before it.
   */
  internal val `lambda$-261387733`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(
          -261387733, false,
          @Composable { _: LazyItemScope ->
            SectionHeader("PLAYBACK")
          }
      ) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Like PLAYBACK, this header has no spacer of its own.
   */
  internal val `lambda$-1055964699`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(
          -1055964699, false,
          @Composable { _: LazyItemScope ->
            SectionHeader("VIDEO")
          }
      ) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Apply is the only label here that is bold and drawn in a fixed opaque color literal, which
   * sets it apart from the two 65% white labels.
   */
  internal val `lambda$-1331057932`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(
          -1331057932, false,
          @Composable { _: RowScope ->
            Text(
                text = "Apply",
                color = Color(0xFFFFB300),
                fontWeight = FontWeight.Bold
            )
          }
      ) as Function3<RowScope, Composer, Int, Unit>

  /**
   * The "0 ms" value is literal text. This lambda only shows the label and performs no reset.
   */
  internal val `lambda$-1352943846`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(
          -1352943846, false,
          @Composable { _: RowScope ->
            Text(
                text = "Reset (0 ms)",
                color = Color.White.copy(alpha = 0.65f)
            )
          }
      ) as Function3<RowScope, Composer, Int, Unit>

  /**
   * Cancel shares Reset's 65% white, leaving Apply as the one emphasized button label.
   */
  internal val `lambda$-1135024303`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(
          -1135024303, false,
          @Composable { _: RowScope ->
            Text(
                text = "Cancel",
                color = Color.White.copy(alpha = 0.65f)
            )
          }
      ) as Function3<RowScope, Composer, Int, Unit>
}
