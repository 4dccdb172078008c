package com.galneria.auth.ui

import android.app.Activity
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galneria.auth.R
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.auth.provider.GoogleAuthProvider
import com.galneria.content.appearence.sfpro
import com.galneria.data.local.LoginPrivateCfg
import com.galneria.data.local.SlideContent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

/**
 * Sign-in screen. Which login buttons appear is decided by the shared private login config, not by
 * parameters. The Google button only starts a flow when authProvider is non-null and has a sign-in
 * intent.
 */
@Composable
fun UserSignInComposable(
    onCompleteGoogleSignInAction: () -> Unit,
    onPrivacyPolicyClick: () -> Unit = {},
    onSupportLinkClick: () -> Unit = {},
    authProvider: GoogleAuthProvider?,
    displayDismissRequest: Boolean = true,
    onDismissRequest: () -> Unit = {}
) {

    val context = LocalContext.current;

    // Collection runs only while the lifecycle is at least STARTED. Until a config arrives, cfg is
    // null and both login buttons stay hidden.
    val cfg by
    AuthViewModelProvider.authViewModelInstance.privateLoginConfig
            .collectAsStateWithLifecycle()

    // Recomputed only when cfg changes. Entries are trimmed and compared case-insensitively, so "
    // Google " and "googleAndroid" both turn the button on. A null config or null provider list
    // gives false.
    val showGoogleLogin: Boolean = remember (cfg) {
        cfg?.loginproviders?.any { it.trim().equals("googleAndroid", ignoreCase = true) || it.trim().equals("google", ignoreCase = true) } ?: false
    }
    // Only "correo" enables the email button, with the same trimming and case rules.
    val showEmailLogin: Boolean = remember (cfg) {
        cfg?.loginproviders?.any { it.trim().equals("correo", ignoreCase = true)} ?: false
    }

    // Read here because stringResource is composable and cannot be called inside the
    // buildAnnotatedString builder.
    val loginContent = stringResource(R.string.login_content)
    val loginSubtitle = buildAnnotatedString {
        append(loginContent)
        // Highlights only the first, case-sensitive match. For "Mira EN VIVO" the span covers 5 to
        // 12. If the word is missing from the translated string, no style is added and the text
        // still shows.
        loginContent.indexOf("EN VIVO").takeIf { it != -1 }?.let {
            addStyle(
                style = SpanStyle(color = Color.Yellow, fontSize = 16.sp),
                start = it,
                end = it + "EN VIVO".length
            )
        }
        loginContent.indexOf("GRATIS").takeIf { it != -1 }?.let {
            addStyle(
                style = SpanStyle(color = Color.Yellow, fontSize = 16.sp),
                start = it,
                end = it + "GRATIS".length
            )
        }
    }

    // Declared locally so it captures context, authProvider and onCompleteGoogleSignInAction from
    // this composition.
    fun Task<GoogleSignInAccount>.handleGoogleLogin() {
        try {
            // Throws ApiException when the task failed, so cognitoSignIn is reached only after a
            // successful Google result.
            val account = getResult(ApiException::class.java)
            Log.i(
                "UserSignInFullScreenComposable",
                "Signed in as " + account?.getEmail()
            )
            // The task itself, not the account, is passed on to cognitoSignIn. The account is read
            // only for the log line. A null authProvider skips the call, and
            // onCompleteGoogleSignInAction is not passed anywhere else.
            account.let {
                authProvider?.cognitoSignIn(
                    context, this, onCompleteGoogleSignInAction
                );

            }
        } catch (e: ApiException) {
            // A failed Google result is logged with its status and not rethrown. Exceptions other
            // than ApiException are not caught here.
            Log.i("UserSignInFullScreenComposable", "Error code with  " + e.status)
        }
    }
    val launcher =
        rememberLauncherForActivityResult(
            contract =
                ActivityResultContracts.StartActivityForResult()
        ) {
            GoogleSignIn.getSignedInAccountFromIntent(it.data)
            // Any result code other than RESULT_OK, including the user backing out, is logged and
            // nothing else happens.
            if (it.resultCode == Activity.RESULT_OK) {
                GoogleSignIn.getSignedInAccountFromIntent(it.data)
                    .handleGoogleLogin()
            } else {
                Log.i(
                    "UserSignInFullScreenComposable",
                    "Result canceled " + it.resultCode
                )
            }
        }

    Column(
        modifier = Modifier
            .wrapContentSize()
    ) {
        Box(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.login_title),
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = loginSubtitle,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
        }
        Spacer(modifier = Modifier.height(25.dp))
        Column (
            modifier = Modifier
                .padding(horizontal = 15.dp)
        ){
            // Shown only for the Google providers matched above.
            if(showGoogleLogin) {
                TextButton(
                    onClick = {
                        authProvider.let {
                            // When authProvider or its signinIntent is null, the click does
                            // nothing.
                            it?.getSigninIntent()?.let { it1 -> launcher.launch(it1) }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White
                    ),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center,
                            modifier = Modifier.align(Alignment.Center),
                        ) {
                            Icon(
                                painter = painterResource(id = R.drawable.icongoogle),
                                contentDescription = null,
                                tint = Color.Unspecified,
                                modifier = Modifier.size(22.dp)
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = stringResource(R.string.login_google),
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                fontSize = dimensionResource(R.dimen.text_description).sp,
                                color = Color.Gray
                            )
                        }
                    }

                }
            }
            // Spacing only between the two buttons, so a lone button gets no extra gap.
            if(showGoogleLogin && showEmailLogin) {
                Spacer(modifier = Modifier.height(20.dp))
            }
            if(showEmailLogin) {

                TextButton(
                    onClick = {},
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent
                    ),
                    border = BorderStroke(
                        2.dp,
                        Color.White
                    ),
                    contentPadding = PaddingValues(0.dp)
                ) {

                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center,
                            modifier = Modifier.align(Alignment.Center)
                        ) {
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = stringResource(R.string.login_email),
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                fontSize = 14.sp,
                                color = Color.White
                            )
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
            Column (verticalArrangement = Arrangement.spacedBy(20.dp)){
                // The "o" separator appears only when at least one login button is shown above it.
                if (showGoogleLogin ||
                    showEmailLogin
                ) {
                    Row (
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 25.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ){
                        HorizontalDivider(
                            modifier = Modifier.weight(1f),
                            color = Color.White.copy(alpha = 0.5f)
                        )
                        Text(
                            "o",
                            modifier = Modifier.padding(horizontal = 16.dp),
                            color = Color.White,
                            style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Thin),
                            textAlign = TextAlign.Center
                        )
                        HorizontalDivider(
                            modifier = Modifier.weight(1f),
                            color = Color.White.copy(alpha = 0.5f)
                        )
                    }
                }
                // The clickable modifier comes after wrapContentSize, so only the text's own
                // bounds respond to taps.
                Text(
                    text = stringResource(R.string.login_support),
                    modifier = Modifier
                        .wrapContentSize(Alignment.Center)
                        .align(Alignment.CenterHorizontally)
                        .clickable { onSupportLinkClick() },
                    color = colorResource(id = R.color.terms_color),
                    fontSize = dimensionResource(id = R.dimen.text_medium).sp,
                    textDecoration = TextDecoration.Underline,
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        fontWeight = FontWeight.Bold,
                        fontFamily = sfpro,
                        lineHeight = 12.sp
                    )
                )

                Column (verticalArrangement = Arrangement.spacedBy(1.dp)){
                    Text(
                        text = stringResource(R.string.login_privacy_advice),
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentSize(Alignment.Center)
                            .align(Alignment.CenterHorizontally),
                        color = colorResource(id = R.color.terms_color),
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                        style = TextStyle(
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = sfpro,
                            lineHeight = 12.sp
                        )
                    )

                    // Only this line opens the privacy policy. The notice text above it is not
                    // clickable.
                    Text(
                        text = stringResource(R.string.login_privacy_advice_clickable),
                        modifier = Modifier
                            .wrapContentSize(Alignment.Center)
                            .align(Alignment.CenterHorizontally)
                            .clickable { onPrivacyPolicyClick() },
                        color = colorResource(id = R.color.content_color),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        style = TextStyle(
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = sfpro,
                            lineHeight = 12.sp
                        )
                    )
                }
                // Callers that must not let the user skip sign-in pass false and the "later"
                // option is not rendered.
                if(displayDismissRequest) {
                    Text(
                        text = stringResource(R.string.login_later),
                        modifier = Modifier
                            .wrapContentSize(Alignment.Center)
                            .align(Alignment.CenterHorizontally)
                            .clickable { onDismissRequest() },
                        color =
                            colorResource(id
                            = R.color.terms_color),
                        fontSize = dimensionResource(id =  R.dimen.text_medium).sp,
                        textAlign = TextAlign.Center,
                        style = TextStyle(
                            fontWeight = FontWeight.Bold,
                            fontFamily = sfpro,
                            lineHeight = 12.sp
                        )
                    )
                }
            }
        }
    }
}

/** Fullscreen Preview */
@Preview(name = "DemoPreview - Fullscreen", showBackground = true)
@Composable
private fun UserSignInComposablePreview() {
    // Written into the shared view model before composing, because the screen reads its providers
    // from there. "Google" matches regardless of case, so only the Google button shows. It does
    // nothing when clicked because authProvider is null.
    val providers = listOf("Google")
    AuthViewModelProvider.authViewModelInstance.apply {
        setPrivateLoginConfig(
            LoginPrivateCfg(
                daystoask = "",
                disclosure = "",
                disclosureurl = "",
                loginproviders = providers,
                slides = listOf<SlideContent>(),
                tituloskip = "",
                video = ""
            )
        )
    }
        UserSignInComposable(
            onCompleteGoogleSignInAction = {},
            authProvider = null
        )


}

@Preview(name = "DemoPreview With button - Fullscreen", showBackground = true)
@Composable
private fun UserSignInComposableWithEmailLoginButtonPreview() {
    // Adding "correo" also shows the email button and the spacer between the two buttons.
    val providers = listOf("Google", "correo")
    AuthViewModelProvider.authViewModelInstance.apply {
        setPrivateLoginConfig(
            LoginPrivateCfg(
                daystoask = "",
                disclosure = "",
                disclosureurl = "",
                loginproviders = providers,
                slides = listOf<SlideContent>(),
                tituloskip = "",
                video = ""
            )
        )
    }
    UserSignInComposable(
        onCompleteGoogleSignInAction = {},
        authProvider = null
    )
}
