package com.zenvaria.tv.ui.screens.login

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.repository.AuthState
import com.zenvaria.tv.ui.screens.profile.dpadLeavesField
import androidx.compose.ui.platform.LocalFocusManager
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary

/**
 * Signs in to the cloud account. Once signed in, [onLoggedIn] moves on (profile selection then
 * restores the account's profiles).
 */
@Composable
fun LoginScreen(viewModel: LoginViewModel, onLoggedIn: () -> Unit) {
    val state = viewModel.uiState.collectAsState().value
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val emailRequester = remember { FocusRequester() }
    val buttonRequester = remember { FocusRequester() }
    val buttonFocused = remember { mutableStateOf(false) }
    LaunchedEffect(state.authState) { if (state.authState is AuthState.Authenticated) onLoggedIn() }
    LaunchedEffect(Unit) { runCatching { emailRequester.requestFocus() } }

    Box(Modifier.fillMaxSize().background(Color(0xFF030A14)), contentAlignment = Alignment.Center) {
        Column(Modifier.width(400.dp)) {
            Text(stringResource(R.string.login_title), color = TextPrimary, fontSize = 26.sp)
            Spacer(Modifier.height(20.dp))
            LoginField(stringResource(R.string.login_email), email.value, { email.value = it }, Modifier.focusRequester(emailRequester),
                KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next))
            Spacer(Modifier.height(12.dp))
            LoginField(stringResource(R.string.login_password), password.value, { password.value = it }, Modifier,
                KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                KeyboardActions(onDone = { onKeyboardDone(buttonRequester, this) }), PasswordVisualTransformation())
            state.error?.let { Text(it, color = Pink, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp)) }
            Spacer(Modifier.height(20.dp))
            Box(
                Modifier
                    .focusRequester(buttonRequester)
                    .onFocusChanged { buttonFocused.value = it.isFocused }
                    .background(if (buttonFocused.value) Color.White else Color.White.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
                    // Stays enabled while signing in, so the remote's focus stays on it.
                    .clickable { if (state.loginReady && !state.isLoading) viewModel.signIn(email.value, password.value) }
                    .padding(horizontal = 20.dp, vertical = 10.dp)
            ) {
                Text(stringResource(R.string.login_sign_in), color = if (buttonFocused.value) Color.Black else TextPrimary)
            }
        }
    }
}

/** "Done" on the password's keyboard: focus goes to the sign-in button. */
fun onKeyboardDone(buttonRequester: FocusRequester, scope: KeyboardActionScope): Any {
    runCatching { buttonRequester.requestFocus() }
    return Unit
}

@Composable
private fun LoginField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None
) {
    val focused = remember { mutableStateOf(false) }
    Text(label, color = TextSecondary, fontSize = 13.sp)
    Spacer(Modifier.height(4.dp))
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        singleLine = true,
        textStyle = TextStyle(color = TextPrimary, fontSize = 18.sp),
        cursorBrush = SolidColor(Color.White),
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        visualTransformation = visualTransformation,
        modifier = modifier
            .dpadLeavesField(LocalFocusManager.current)
            .onFocusChanged { focused.value = it.isFocused }
            .width(400.dp)
            .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(8.dp))
            .border(if (focused.value) 2.dp else 1.dp, if (focused.value) Color.White else Color.White.copy(alpha = 0.2f), RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp)
    )
}
