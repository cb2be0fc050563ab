/*
 * Holds two fixed composable lambdas, each drawing a seek badge: a 65% black rounded background, a
 * white 36 dp icon, a 4 dp gap and a bold 13 sp label. Each is built once, on first access to the
 * object, by composableLambdaInstance under a constant key. Each is then cast to Function3, whose
 * extra parameters are the Composer and an Int of change flags that the runtime passes on each
 * call. The AnimatedVisibilityScope receiver is ignored, so the badge content does not follow the
 * enter or exit animation state.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenvaria.tv.R
import com.zenvaria.tv.ui.theme.ZenvariaTypography

import kotlin.jvm.functions.Function3

/**
 * Capture-free composable lambdas of the mobile player, kept as singletons
 * under fixed keys: the round "-10s" and "+10s" seek badges.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$ArvioMobilePlayerKt` {
  // Rewind badge: replay icon over "-10s"
  internal val `lambda$-1873692828`: Function3<AnimatedVisibilityScope, Composer, Int, Unit> =
      composableLambdaInstance(
          -1873692828,
          false,
          @Composable { _: AnimatedVisibilityScope ->
              Column(
                  modifier = Modifier.background(
                      Color.Black.copy(alpha = 0.65f),
                      CircleShape
                  ).padding(20.dp),
                  horizontalAlignment = Alignment.CenterHorizontally,
                  verticalArrangement = Arrangement.Center
              ) {
                  // The icon has no content description, so the text below is the badge's only
                  // readable label. The background is applied before the padding, so it covers the
                  // padded area: 20 + 36 + 20 = 76 dp across when the label is no wider than the
                  // icon.
                  Icon(
                      painter = painterResource(R.drawable.ic_huge_replay_10),
                      contentDescription = null,
                      modifier = Modifier.size(36.dp),
                      tint = Color.White
                  )
                  // The icon, this gap and the label stack taller than the 36 dp icon is wide, so
                  // unless the label is wider, the box is taller than it is wide and CircleShape
                  // rounds it into a pill.
                  Spacer(modifier = Modifier.height(4.dp))
                  // copy keeps the rest of the caption style and overrides only its size and
                  // weight.
                  Text(
                      text = "-10s",
                      color = Color.White,
                      style = ZenvariaTypography.caption.copy(
                          fontSize = 13.sp,
                          fontWeight = FontWeight.Bold
                      )
                  )
              }
          }
      ) as Function3<AnimatedVisibilityScope, Composer, Int, Unit>

  // Forward badge: forward icon over "+10s"
  internal val `lambda$-1154730213`: Function3<AnimatedVisibilityScope, Composer, Int, Unit> =
      composableLambdaInstance(
          -1154730213,
          false,
          @Composable { _: AnimatedVisibilityScope ->
              Column(
                  modifier = Modifier.background(
                      Color.Black.copy(alpha = 0.65f),
                      CircleShape
                  ).padding(20.dp),
                  horizontalAlignment = Alignment.CenterHorizontally,
                  verticalArrangement = Arrangement.Center
              ) {
                  // This uses the same layout as the rewind badge, and only the drawable and the
                  // label differ, so any size or color change has to be made in both lambdas.
                  Icon(
                      painter = painterResource(R.drawable.ic_huge_forward_10),
                      contentDescription = null,
                      modifier = Modifier.size(36.dp),
                      tint = Color.White
                  )
                  Spacer(modifier = Modifier.height(4.dp))
                  // The label is fixed text and is not derived from any seek amount.
                  Text(
                      text = "+10s",
                      color = Color.White,
                      style = ZenvariaTypography.caption.copy(
                          fontSize = 13.sp,
                          fontWeight = FontWeight.Bold
                      )
                  )
              }
          }
      ) as Function3<AnimatedVisibilityScope, Composer, Int, Unit>
}
