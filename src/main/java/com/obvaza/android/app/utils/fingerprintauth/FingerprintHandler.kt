/*
 * Sets up fingerprint authentication with an AES key kept in the Android keystore as soon as an
 * instance is built, and passes the outcome to a FingerprintCallback. On API 23 and above, the
 * init block runs fingerAuthenticate, which checks the sensor, the USE_FINGERPRINT permission and
 * the enrolled fingerprints in that order, and reports the first check that fails. When all checks
 * pass, it generates the key, sets up an encrypting cipher with it and starts listening through
 * startAuth. Below API 23, only onBelowMarshmallow is called. The instance is its own
 * AuthenticationCallback, so the framework's events come back to the four overrides, which add a
 * message prefix and forward them.
 */
package com.obvaza.android.app.utils.fingerprintauth

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import androidx.core.app.ActivityCompat
import com.obvaza.android.app.R
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

class FingerprintHandler constructor(
    private val context: Context,
    private val fingerprintCallback: FingerprintCallback?
) : FingerprintManager.AuthenticationCallback()
{
    companion object
    {
        // generateKey stores the key under this alias and cipherInit looks it up by the same
        // alias, so the two must stay in step.
        private const val KEY_NAME = "androidHive"
    }

    /**
     * Set by generateKey. cipherInit dereferences it with !!, so generateKey must run first.
     */
    private var keyStore: KeyStore? = null
    private var cipher: Cipher? = null
    private val TAG = FingerprintHandler::class.java.simpleName

    /**
     * Callbacks may fire before the constructor returns, so the caller must be ready to handle
     * them during construction.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try
            {
                fingerAuthenticate()
            }catch (e: Exception)
            {
                // The catch covers every exception from setup, including the RuntimeExceptions
                // thrown by generateKey and cipherInit. All of them are reported as a missing
                // sensor and sent to the user log.
                Logger.d(TAG, "" + e.message)
                fingerprintCallback?.onNoFingerPrintHardwareFound(context.getString(R.string.no_finger_print_sensor))
                AppUtils.callInsertUserLogAPI(context,
                    "ERROR",
                    "Login Screen",
                    "Check Fingerprint sensor",
                    "No FingerPrint Sensor :: " + e.message, "")
            }
        }
        else
        {
            fingerprintCallback?.onBelowMarshmallow()
        }
    }

    fun startAuth(manager: FingerprintManager, cryptoObject: FingerprintManager.CryptoObject?) {
        // A new signal is made on each call and is not kept, so nothing in this class can cancel
        // the scan.
        val cancellationSignal = CancellationSignal()
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // Returns without any callback. fingerAuthenticate has already reported a missing
            // permission before this point.
            return
        }
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null)
    }

    private fun fingerAuthenticate() {
        // The non-null cast throws if the service is unavailable, and the init block's catch then
        // reports a missing sensor.
        val fingerprintManager = context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager

        if (fingerprintManager == null)
        fingerprintCallback?.onNoFingerPrintHardwareFound(context.getString(R.string.no_finger_print_sensor))
        else
        {
            if (!fingerprintManager.isHardwareDetected)
            {
                fingerprintCallback?.onNoFingerPrintHardwareFound(context.getString(R.string.no_finger_print_sensor))
            }
            else
            {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                    PackageManager.PERMISSION_GRANTED
                )
                {
                    fingerprintCallback?.onNoFingerPrintPermission(context.getString(R.string.fingerprint_authentication_permission_not_enabled))
                }
                else
                {
                    // Check whether the user has registered at least one fingerprint
                    if (fingerprintManager.hasEnrolledFingerprints())
                    {
                        // A key is generated under KEY_NAME on every setup. Since it requires user
                        // authentication, it can only be used through a fingerprint-authenticated
                        // CryptoObject.
                        generateKey()
                        // cipherInit returns false only when the key has been permanently
                        // invalidated. In that case no scan starts and no callback fires.
                        if (cipherInit()) {
                            startAuth(fingerprintManager, FingerprintManager.CryptoObject(cipher!!))
                        }
                    } else {
                        fingerprintCallback?.onNoFingerPrintRegistered(context.getString(R.string.no_finger_registered))
                    }
                }
            }
        }
    }

    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
        // The framework sends errors it cannot recover from here, and the scan stops.
        fingerprintCallback?.onAuthenticationError("Fingerprint Authentication error\n$errString")
    }

    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
        fingerprintCallback?.onAuthenticationHelp("Fingerprint Authentication help\n$helpString")
    }

    override fun onAuthenticationFailed() {
        // A fingerprint was read but not recognised. The sensor keeps listening, so this can fire
        // several times.
        fingerprintCallback?.onAuthenticationFailed("Fingerprint Authentication failed.")
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
        // The AuthenticationResult, and the cipher it unlocks, are not passed on. Only the fact of
        // success is.
        fingerprintCallback?.onAuthenticationSucceeded()
    }

    fun cipherInit(): Boolean {
        cipher = try {
            // AES/CBC/PKCS7 must match the block mode and padding allowed in generateKey's spec,
            // or init fails with InvalidKeyException.
            Cipher.getInstance(
                KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7
            )
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get Cipher", e)
        } catch (e: NoSuchPaddingException) {
            throw java.lang.RuntimeException("Failed to get Cipher", e)
        }
        return try
        {
            // An AndroidKeyStore instance must be loaded before getKey can read from it.
            keyStore!!.load(null)
            val key =
                keyStore!!.getKey(KEY_NAME, null) as SecretKey
            cipher?.init(Cipher.ENCRYPT_MODE, key)
            true
        }
        catch (e: KeyPermanentlyInvalidatedException)
        {
            false
        }
        catch (e: KeyStoreException)
        {
            throw RuntimeException("Failed to init Cipher", e)
        }
        catch (e: CertificateException)
        {
            throw RuntimeException("Failed to init Cipher", e)
        }
        catch (e: UnrecoverableKeyException)
        {
            throw RuntimeException("Failed to init Cipher", e)
        }
        catch (e: IOException)
        {
            throw RuntimeException("Failed to init Cipher", e)
        }
        catch (e: NoSuchAlgorithmException)
        {
            throw RuntimeException("Failed to init Cipher", e)
        }
        catch (e: InvalidKeyException)
        {
            throw RuntimeException("Failed to init Cipher", e)
        }
    }


    protected fun generateKey() {
        try {
            // A failure here is only logged. keyStore stays null, so the later load throws and the
            // init block's catch reports it.
            keyStore = KeyStore.getInstance("AndroidKeyStore")
        } catch (e: Exception)
        {
            Logger.d(TAG, "" + e.message)
        }

        val keyGenerator: KeyGenerator
        try {
            keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore"
            )
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get KeyGenerator instance", e)
        } catch (e: NoSuchProviderException) {
            throw RuntimeException("Failed to get KeyGenerator instance", e)
        }

        try {
            keyStore!!.load(null)
            // The key allows encryption and decryption with CBC and PKCS7, and needs user
            // authentication before each use.
            keyGenerator.init(
                KeyGenParameterSpec.Builder(
                    KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT or
                            KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                        KeyProperties.ENCRYPTION_PADDING_PKCS7
                    )
                    .build()
            )
            keyGenerator.generateKey()
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidAlgorithmParameterException) {
            throw RuntimeException(e)
        } catch (e: CertificateException) {
            throw RuntimeException(e)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    /**
     * During setup, at most one of the hardware, permission, registration or below-Marshmallow
     * methods is called. The other four follow scan events once authentication has started.
     */
    interface FingerprintCallback
    {
        fun onNoFingerPrintHardwareFound(message: String)
        fun onNoFingerPrintPermission(message: String)
        fun onAuthenticationError(message: String)
        fun onAuthenticationHelp(message: String)
        fun onAuthenticationFailed(message: String)
        fun onAuthenticationSucceeded()
        fun onBelowMarshmallow()

        fun onNoFingerPrintRegistered(message: String)
    }
}
