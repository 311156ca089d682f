/*
 * Derives values about the running app from its Android context: the application flags, one bit
 * taken from them, a device serial, and strings built from the package's signing certificates.
 * Each public value is lazy, so it is computed on first read and then kept for the life of the
 * object. Each signature string is built the same way: read the package's signatures, parse each
 * one as an X.509 certificate, Base64-encode that certificate's signature bytes and join the
 * results. One path hashes the joined text with the injected Sha256Encoder, while the others
 * return it raw. The reflective paths catch every Throwable and return a fixed string instead.
 */
package ru.garrimex.platform

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale

class AppSignatureInfo(gsContext: DeviceEnvironment,
                       private val sha256Encoder: Sha256Encoder) {

    /**
     * Resolved once, at construction, by casting the environment to ContextHolder, so construction
     * throws if the environment is not one.
     */
    private val context: Context = gsContext.toContext()
    val appFlags: Int by lazy {
        this.computeAppFlags()
    }

    val signatureHash: String by lazy {
        this.computeSignatureHash()
    }

    val reflectiveSignatureHash: String by lazy {
        this.reflectiveGetSignatureHash()
    }

    val debugFlag: String by lazy {
        this.computeDebugFlag()
    }

    private val deviceSerial: String by lazy {
        this.computeDeviceSerial()
    }

    private fun computeDebugFlag(): String {
        // Keeps only bit 0x10 of the flags, so the result is either "0" or "16"; for example,
        // flags 0x12 give "16" and flags 0x02 give "0".
        return (appFlags and 0x10).toString()
    }

    private fun computeAppFlags(): Int {
        return context.applicationInfo.flags
    }

    // Reads Build.SERIAL through reflection
    private fun computeDeviceSerial(): String {
        // Any failure in the lookup or the read, such as a missing class or field or a security
        // exception, yields the fixed fallback string.
        return try {
            val c = Class.forName(
                "JELLY_BEAN".lowercase(Locale.ROOT).substring(8, 10)
                    .plus("droid.os.Build"))
            // The field is static, so get receives null as its receiver; if the field holds null,
            // toString throws and the catch handles it.
            c.getField("S".plus("erial".uppercase(Locale.ROOT))).get(null).toString()
        } catch (ex: Exception) {
            "HONEYCOMB"
        }
    }

    /**
     * Follows the same steps as computeSignatureHash but makes every framework call by name
     * through reflection, then hashes the joined Base64 text with SHA-256.
     */
    private fun reflectiveGetSignatureHash(): String {
        try {
            val contextClass = Class.forName("android.content.Context")
            val packageManager = contextClass.getMethod("getPackageManager")
                .invoke(context)
            val packageName = contextClass.getMethod("getPackage".plus("Name"))
                .invoke(context) as String
            val packInfo = Class.forName("android.content.pm.".plus("PackageManager"))
                .getMethod("get".plus("PackageInfo"),
                    String::class.java, Int::class.javaPrimitiveType)
                .invoke(
                    packageManager,
                    packageName,
                    PackageManager.GET_SIGNATURES
                )
            // A null signatures field makes this non-null cast throw, which leads to the fallback
            // string.
            val signatures = Class.forName("android.content.pm.".plus("PackageInfo"))
                .getField("s".plus("ignature").plus("s"))[packInfo] as Array<*>
            val cf = Class.forName("java.security.cert.".plus("CertificateFactory"))
            // getInstance is a static factory, so invoke receives null as its receiver.
            val c = cf.getMethod("get".plus("Instance"), String::class.java)
                .invoke(null, "X509")
            val builder = StringBuilder()
            for (sig in signatures) {
                val bs = "android.content.pm.".plus("S")
                    .plus("ignature")
                    .let { Class.forName(it).getMethod("toByteArray").invoke(sig) } as ByteArray
                val active = ByteArrayInputStream(bs)
                val xf = cf.getMethod("generateCertificate", InputStream::class.java)
                    .invoke(c, active)
                val builderr =
                    Class.forName("java.security.cert.".plus("X509").plus("Certificate"))
                        .getMethod("getS".plus("ignature")).invoke(xf)
                // Flag 0 is Base64.DEFAULT, so each chunk is padded and has a line break every 76
                // characters.
                builder.append(
                    Class.forName("android.".plus("util.Base64"))
                        .getMethod("encodeToString",
                            ByteArray::class.java, Int::class.javaPrimitiveType)
                        .invoke(null, builderr, 0).toString()
                )
            }
            // With no signatures the builder is empty, so Sha256Encoder returns the text "null"
            // instead of a digest.
            return sha256Encoder.sha256(builder.toString())
        } catch (e: Throwable) {
        }
        // Every Throwable from the reflective chain is dropped, and this fixed string is returned
        // in its place.
        return "asdf"
    }

    /**
     * Returns the joined Base64 text without hashing it. A missing package or an unparsable
     * certificate is printed, and whatever was appended before the failure is returned, which may
     * be empty.
     */
    private fun computeSignatureHash(): String {
        // Getting application package name, as defined in manifest
        val packageName = context.packageName

        // Retrieving package info for the application
        val builder = StringBuilder()
        try {
            val ap = context.packageManager
            val pack: PackageInfo = ap.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            // A null signatures array is treated as empty, which gives an empty string.
            val signatures = pack.signatures ?: arrayOf<Signature>()
            val cf = CertificateFactory.getInstance("X509")
            for (next in signatures) {
                val bs: ByteArray = next.toByteArray()
                val active: InputStream = ByteArrayInputStream(bs)
                val xf: X509Certificate = cf.generateCertificate(active) as X509Certificate
                // Only the certificate's signature bytes are encoded, not the whole certificate,
                // and each chunk is appended with no separator.
                builder.append(Base64Codec().encode(xf.getSignature()))
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: CertificateException) {
            e.printStackTrace()
        }
        return builder.toString()
    }

    // Class, method and field names are cut out of s0 and s3 at fixed offsets
    fun getBuild(s0: String, s3: String): String {
        // Needs s0 to be at least 86 characters and s3 to be at least 82; shorter input makes
        // substring throw and ends in the fallback string.
        try {
            val ad = s0.substring(0, 8)
            val drsl = s0.substring(0, 19)
            val oid = s0.substring(19, 38)
            val nameu2 = s0.substring(38, 49)
            val imei = s0.substring(49, 63)
            val ct = s0.substring(63, 74)
            val tct = s0.substring(74, 78)
            val nct = s0.substring(78, 86)
            val hc = s3.substring(63, 67)
            val get = s3.substring(23, 26)
            val nameum2 = s3.substring(74, 82)
            val ca = s3.substring(26, 33)
            val ut = s3.substring(40, 44)
            val pm = ca.plus(ut)
            val atp1 = s3.substring(0, 23)
                .let { Class.forName(it) }
            val ncont = s3.substring(23, 40)
            val cont = atp1.getMethod(ncont).invoke(context)
            val name2um = s3.substring(23, 33).plus(tct)
            val pdName = atp1.getMethod(name2um).invoke(context) as String
            val s_ma = s3.substring(26, 40).let {
                Class.forName(drsl.plus(it))
            }
            val servMgr = s_ma.getMethod(get.plus(pm),
                String::class.java, Int::class.javaPrimitiveType)
                .invoke(cont, pdName, PackageManager.GET_SIGNATURES)
            val pkgInfo = Class.forName(drsl.plus(pm))
                .getField("s".plus(nameum2).plus("s"))[servMgr] as Array<*>
            val j52 = s3.substring(52, 63)
            val j67 = s3.substring(67, 74)
            val jf = j52.plus(j67)
            val cert = Class.forName(oid.plus(jf))
            // This instance is created once, before the loop, and reused for each signature.
            val sig = cert.getMethod(get.plus(nct), String::class.java).invoke(null, hc)
            val str2 = java.lang.StringBuilder()
            for (sign in pkgInfo) {
                val inpt = Class.forName(
                    drsl.plus("S").plus(nameum2)
                ).getMethod(ct).invoke(sign) as ByteArray
                val act = ByteArrayInputStream(inpt)
                val ikey = s3.substring(44, 63).let {
                    cert.getMethod(it, InputStream::class.java).invoke(sig, act)
                }
                var ghmf = s3.substring(52, 63)
                val xfc = hc.plus(ghmf)
                    .let { Class.forName(oid.plus(it)) }
                val skey = xfc.getMethod(get.plus("S").plus(nameum2)).invoke(ikey)
                // Each appended chunk comes from a static method called with the signature bytes
                // and the flag 0.
                val bst = Class.forName(ad.plus(nameu2))
                    .getMethod(imei, ByteArray::class.java,
                        Int::class.javaPrimitiveType)
                    .invoke(null, skey, 0) as String
                str2.append(bst)
            }
            // The joined text is returned without hashing, unlike in reflectiveGetSignatureHash.
            return str2.toString()
        } catch (ex: Throwable) {
        }
        return "asdf"
    }
}
