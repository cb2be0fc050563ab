package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl

/**
 * `onKeyEvent` handler of the category sidebar.
 *
 * Without an open menu (or with a menu that has no actions) only KeyDown
 * events are handled: the RTL-mirrored left key is consumed and the
 * RTL-mirrored right key calls `onMoveRight`. Everything else is not
 * consumed.
 *
 * With an open menu every event is consumed:
 * - Up / Down move the focused action within the action list.
 * - OK / Enter arm on KeyDown and run the focused action on KeyUp.
 * - Menu (KeyDown, no repeat), Back (KeyUp) and left / Escape
 *   (KeyDown) close the menu.
 *
 * `activeMenuDelegate` / `menuSelectArmedDelegate` are the mutable backing
 * states of the menu and of the select arm flag.
 */
internal class CategorySidebarKeyHandler(
    private val isRtl: Boolean,
    private val activeMenuActions: List<() -> Unit>,
    private val onMoveRight: Function0<Unit>,
    private val activeMenuDelegate: MutableState<CategoryMenuState?>,
    private val menuSelectArmedDelegate: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only left and right are mirrored for RTL; Up, Down and the select keys are compared as
        // raw keys.
        val mirroredKey = mirrorHorizontalForRtl(event.key, isRtl)
        val activeMenu = activeMenuDelegate.value
        // A menu with no actions is handled as if closed. This also keeps the Down clamp from
        // running with lastIndex -1, which would set focusedIndex to -1.
        return if (activeMenu == null || activeMenuActions.isEmpty()) {
            when {
                // KeyUp and other event types are passed on unconsumed while no menu is open.
                event.type != KeyEventType.KeyDown -> false
                // Consumed so the default focus search does not move out of the sidebar toward the
                // start edge.
                mirroredKey == Key.DirectionLeft -> true
                mirroredKey == Key.DirectionRight -> {
                    onMoveRight.invoke()
                    true
                }
                else -> false
            }
        } else {
            val isSelectKey = event.key == Key.DirectionCenter || event.key == Key.Enter
            // While the menu is open, every key is consumed, including the unmatched ones in the
            // final branch.
            when {
                event.key == Key.DirectionUp && event.type == KeyEventType.KeyDown -> {
                    // Clamped with no wrap, e.g. Up at index 0 stays at 0.
                    activeMenuDelegate.value = activeMenu.copy(
                        focusedIndex = (activeMenu.focusedIndex - 1).coerceAtLeast(0),
                    )
                    true
                }
                event.key == Key.DirectionDown && event.type == KeyEventType.KeyDown -> {
                    // With 3 actions, lastIndex is 2, so Down at index 2 stays at 2.
                    activeMenuDelegate.value = activeMenu.copy(
                        focusedIndex = (activeMenu.focusedIndex + 1).coerceAtMost(activeMenuActions.lastIndex),
                    )
                    true
                }
                // OK / Enter pressed while the popup menu is open:
                //   KeyDown: arm once on the first real OK press.
                //   KeyDown repeat / long press: consume, do not re-arm.
                //   KeyUp: if armed, disarm and run the focused action.
                isSelectKey && event.type == KeyEventType.KeyDown -> {
                    // A KeyUp runs an action only after a fresh, non-repeat KeyDown that this
                    // handler saw while the menu was open.
                    if (event.nativeKeyEvent.repeatCount == 0 &&
                        !event.nativeKeyEvent.isLongPress
                    ) {
                        menuSelectArmedDelegate.value = true
                    }
                    true
                }
                isSelectKey && event.type == KeyEventType.KeyUp -> {
                    if (menuSelectArmedDelegate.value) {
                        // Disarmed before the action runs, so a second KeyUp cannot run it again.
                        menuSelectArmedDelegate.value = false
                        runActiveMenuAction(activeMenuActions, activeMenu.focusedIndex)
                    }
                    true
                }
                // MENU key closes the menu; repeats are ignored.
                event.key == Key.Menu && event.type == KeyEventType.KeyDown -> {
                    // Held-key repeats are consumed without closing anything.
                    if (event.nativeKeyEvent.repeatCount == 0) {
                        activeMenuDelegate.value = null
                        // Cleared together with the menu so a later menu does not start armed.
                        menuSelectArmedDelegate.value = false
                    }
                    true
                }
                // BACK KeyDown is consumed and leaves the menu open, so its KeyUp still finds it.
                event.key == Key.Back && event.type == KeyEventType.KeyDown -> true
                // BACK closes the menu on KeyUp.
                event.key == Key.Back && event.type == KeyEventType.KeyUp -> {
                    // Back closes on KeyUp; its KeyDown is consumed above, so neither
                    // reaches outer handlers.
                    activeMenuDelegate.value = null
                    menuSelectArmedDelegate.value = false
                    true
                }
                // DirectionLeft / Escape KeyDown close the menu.
                (mirroredKey == Key.DirectionLeft ||
                    event.key == Key.Back ||
                    event.key == Key.Escape) && event.type == KeyEventType.KeyDown -> {
                    // A Back KeyDown does not land here, because an earlier branch consumes it.
                    activeMenuDelegate.value = null
                    menuSelectArmedDelegate.value = false
                    true
                }
                else -> true
            }
        }
    }
}
