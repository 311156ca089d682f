/*
 * Shows a document or policy page in a WebView. The arguments are wrapped lazily in an
 * IntentBundle. From them the policy is built when PolicyType.fromId knows the Type id, and the
 * content source is the parsed Name argument, or otherwise the policy type's document.
 * onCreateView falls back to a plain TextView message when WebView is unavailable or setup throws.
 */
package ru.garrimex.guitarsongs.activities.general

import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getInt
import ru.garrimex.guitarsongs.core.bundle.getString
import ru.garrimex.guitarsongs.core.bundle.getStringOrDefault
import ru.garrimex.guitarsongs.core.bundle.setInt
import ru.garrimex.guitarsongs.core.bundle.setString
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.logger.errorWithThrowable
import ru.garrimex.guitarsongs.core.model.PolicyAcceptance
import ru.garrimex.guitarsongs.core.model.PolicyStorage
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.utils.isWebViewAvailable
import ru.garrimex.guitarsongs.core.utils.lazyValue
import ru.garrimex.io.FileNameParts
import ru.garrimex.io.FileResolver
import ru.garrimex.platform.fromBundle

class WebViewFragment : Fragment(), KoinComponent {

    private var webView: View? = null

    private val argsHolder: IntentBundle by lazy { createArgsHolder() }
    private val policy: PolicyAcceptance? by lazyValue { resolvePolicy() }
    private val contentSource: FileNameParts by lazyValue { resolveSource() }

    /**
     * Example: no Name, or a Name that FileNameParts.parse rejects, falls back to the policy's
     * document. If policy is null too, the !! throws NullPointerException inside onCreateView's
     * try, and the error message view is shown.
     */
    private fun resolveSource(): FileNameParts {
        val name = argsHolder.getStringOrDefault(BundleKey.Name, null)
        if (name!=null) {
            val parsed = FileNameParts.parse(name)
            if (parsed!=null) return parsed
        }
        return policy!!.type.document
    }

    private fun createArgsHolder(): IntentBundle {
        val bundle = requireArguments()
        return bundle.fromBundle()
    }

    private fun resolvePolicy(): PolicyAcceptance? {
        // A missing Type reads as 0; whether 0 maps to a type depends on PolicyType.fromId, and
        // null means no policy.
        val id = argsHolder.getInt(BundleKey.Type, 0)
        val it = PolicyType.fromId(id)
        if (it != null) {
            val version = argsHolder.getInt(BundleKey.Version, 0)
            return PolicyAcceptance(it, version)
        }
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val log: Logger = get()
        if (!isWebViewAvailable()) {
            error(log, "WebView not available on this device")
            return createMessageView(
                "WebView is not available on this device.\n" +
                        "Please install or enable Android System WebView."
            )
        }

        // Title setting and WebView creation share the try, so a failure in either, including the
        // lazy argument parsing, yields the error message instead of a crash.
        try {
            requireActivity().setTitle(argsHolder.getString(BundleKey.Title))
            return createWebView()
        } catch (e: Exception) {
            errorWithThrowable(log, "Failed to create WebView", e)
            return createMessageView("Failed to load content.\nWebView initialization error.")
        }
    }

    private fun createWebView(): View {
        val view = WebView(requireContext())

        // Example: a stored version of 2 against a current type version of 3 takes this branch;
        // equal versions load the document file through FileResolver instead.
        if (policy != null && policy!!.version != policy!!.type.version) {
            // Version differs from the current one: render the policy text directly
            val storage = get<PolicyStorage>()
            val raw: String = storage.getPolicyText(policy!!.type)
            val postData: ByteArray = raw.toByteArray(Charsets.UTF_8)

            // Passing base64 makes WebView take the bytes as is, so characters such as '#' or '%'
            // in the HTML are not read as URL syntax.
            view.loadData(Base64.encodeToString(postData, Base64.NO_PADDING), "text/html", "base64")
        } else {
            val fs: FileResolver = get()
            view.loadUrl(fs.resolveName(contentSource))
        }
        return view
    }

    private fun createMessageView(message: String): View {
        return TextView(requireContext()).apply {
            text = message
            gravity = Gravity.CENTER
            // Padding is in raw pixels, not dp.
            setPadding(32, 32, 32, 32)
            textSize = 16f
        }
    }

    override fun onDestroyView() {
        webView = null
        super.onDestroyView()
    }

    companion object {
        /**
         * No Name is set, so bundles built here always take the source from the policy type's
         * document.
         */
        fun newInstanceArgs(title: String, policy: PolicyAcceptance): Bundle {
            val bundle = IntentBundle()
            bundle.setString(BundleKey.Title, title)
            bundle.setInt(BundleKey.Type, policy.type.id)
            bundle.setInt(BundleKey.Version, policy.version)
            return bundle.getBundle()
        }
    }
}
