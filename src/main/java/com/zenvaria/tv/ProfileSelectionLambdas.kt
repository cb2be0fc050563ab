@file:Suppress("ClassName")

package com.zenvaria.tv

import androidx.navigation.NavOptionsBuilder

/**
 * The "switch profile" navigation options of the main screens, which LambdaDispatcher calls by
 * id: the whole back stack goes, and profile selection opens once.
 */
private fun openProfileSelectionOptions(builder: NavOptionsBuilder): Any {
    builder.popUpTo(0) { inclusive = true }
    builder.launchSingleTop = true
    return Unit
}

object `MainActivityKt$ZenvariaApp$13$1` {
    @JvmStatic fun openProfileSelection(builder: NavOptionsBuilder): Any = openProfileSelectionOptions(builder)
}

object `MainActivityKt$ZenvariaApp$14$1` {
    @JvmStatic fun openProfileSelection(builder: NavOptionsBuilder): Any = openProfileSelectionOptions(builder)
}

object `MainActivityKt$ZenvariaApp$15$1` {
    @JvmStatic fun openProfileSelection(builder: NavOptionsBuilder): Any = openProfileSelectionOptions(builder)
}
