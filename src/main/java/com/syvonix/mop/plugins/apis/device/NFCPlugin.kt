/*
 * Exposes an "nfcRead" API to applets: a call registers its callback, and each tag later delivered
 * to the host activity is turned into JSON and passed to every registered callback. onCreate sets
 * up the adapter, the pending intent back to FinAppHomeActivity and the callback set. onResume and
 * onPause switch foreground dispatch on and off so that the visible host activity receives tags. A
 * tag arriving in onNewIntent goes through parseNfcIntent to tagToJson, which records the ID in
 * four encodings, the tech list and Mifare details. For Mifare Classic tags that MifareClassic.get
 * rejects, copySakToMifareClassic rebuilds the Tag through a Parcel with patched extras, and the
 * lookup is retried.
 */
package com.syvonix.mop.plugins.apis.device

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.MifareClassic
import android.nfc.tech.MifareUltralight
import android.nfc.tech.NfcA
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.provider.Settings

import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.mop.plugins.R

import org.json.JSONException
import org.json.JSONObject

import java.util.HashSet
import kotlin.experimental.or

/**
 * onCreate must run before invoke, onNewIntent or onDestroy, because those read the fields it
 * sets.
 */
class NFCPlugin(context: Context) : BaseApi(context) {

    /**
     * Null before onCreate and on devices without NFC hardware; invoke treats null as having no
     * NFC.
     */
    private var nfcAdapter: NfcAdapter? = null
    private var pendingIntent: PendingIntent? = null
    /**
     * A set, so registering the same callback object twice keeps it once. Entries are cleared only
     * in onDestroy, so each registered callback receives every later tag, not just the next one.
     */
    private var callbacks: MutableSet<ICallback>? = null

    /**
     * The callback is not answered here, only registered. With no adapter or NFC switched off, a
     * dialog is shown and the callback is not kept.
     */
    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        FinAppTrace.d("InnerApi", String.format("invoke event:%s", event))
        val adapter = nfcAdapter
        if (adapter == null) {
            showNoNfcDialog()
            return
        }
        if (!adapter.isEnabled) {
            showWirelessSettingsDialog()
            return
        }
        // Reached only when the adapter is set, which happens in onCreate, so the set already
        // exists here.
        callbacks?.add(callback)
    }

    override fun onCreate() {
        super.onCreate()
        nfcAdapter = NfcAdapter.getDefaultAdapter(context)
        // SINGLE_TOP lets an existing top instance receive the tag through onNewIntent instead of
        // a new activity being started.
        pendingIntent = PendingIntent.getActivity(
                context,
                0,
                Intent(context, FinAppHomeActivity::class.java
                ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                // Mutable: the system fills the tag into the intent it sends (required from Android 12).
                PendingIntent.FLAG_MUTABLE)
        callbacks = HashSet()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Throws if onCreate has not run, since the set is only created there.
        callbacks!!.clear()
    }

    override fun onPause() {
        // The context must be an Activity; this undoes the dispatch enabled in onResume.
        nfcAdapter?.disableForegroundDispatch(context as Activity)
    }

    override fun onResume() {
        // Null filters and tech lists deliver every tag as ACTION_TAG_DISCOVERED, the only action
        // onNewIntent handles.
        nfcAdapter?.enableForegroundDispatch(
                context as Activity,
                pendingIntent,
                null,
                null)
    }

    /**
     * Callbacks receive {"data": tagJson}; a JSONException is logged and no callback is notified.
     */
    override fun onNewIntent(intent: Intent) {
        if (NfcAdapter.ACTION_TAG_DISCOVERED == intent.action) {
            try {
                val data = parseNfcIntent(intent)

                val obj = JSONObject()
                obj.put("data", data)

                callbacks!!.forEach {
                    it.onSuccess(obj)
                }
            } catch (e: JSONException) {
                FinAppTrace.e("InnerApi", e)
            }
        }
    }

    /**
     * When the intent carries NDEF messages, they are cast but the method still returns an empty
     * object; only intents without them reach tagToJson.
     */
    private fun parseNfcIntent(intent: Intent): JSONObject {
        val action = intent.action
        if (NfcAdapter.ACTION_TAG_DISCOVERED == action
                || NfcAdapter.ACTION_TECH_DISCOVERED == action
                || NfcAdapter.ACTION_NDEF_DISCOVERED == action

        ) {
            val rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
            if (rawMsgs != null) {
                val msgs = Array<NdefMessage?>(rawMsgs.size) {
                    rawMsgs[it] as NdefMessage
                }
            } else {
                val tagId: ByteArray? = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID)
                // tagToJson requires a non-null tag.
                val tab = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
                return tagToJson(tab)
            }
        }
        return JSONObject()
    }

    private fun showNoNfcDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.fin_applet_no_nfc)
        builder.setPositiveButton(android.R.string.ok) { dialogInterface, i ->

        }
        builder.create().show()
    }

    private fun showWirelessSettingsDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.fin_applet_nfc_disabled)
        // Opens the system wireless settings; invoke did not keep the callback, so the applet must
        // call again once NFC is on.
        builder.setPositiveButton(android.R.string.ok) { dialog, id ->
            val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
            context.startActivity(intent)
        }
        builder.setNegativeButton(android.R.string.cancel) { dialog, id ->

        }
        builder.create().show()
    }

    /**
     * tag may be swapped for a rebuilt copy inside the Mifare loop. On a JSONException, the keys
     * filled so far are returned.
     */
    private fun tagToJson(tag0: Tag?): JSONObject{
        var tag: Tag? = tag0
        val obj = JSONObject()
        //获取ID
        val id = tag!!.id

        try {
            //倒序十六进制
            obj.put("ID", bytesToReversedHex(id))
            //十六进制
            obj.put("reversedId", bytesToHex(id))
            //倒序十进制
            obj.put("dec", littleEndianToLong(id))
            //十进制
            obj.put("reversedDec", bigEndianToLong(id))
            //获取技术
            val techRes = StringBuffer()
            for (tech in tag.techList) {
                // Drops the 17-character "android.nfc.tech." prefix, e.g. "android.nfc.tech.NfcA"
                // becomes "NfcA".
                val techstr = tech.substring(17)
                techRes.append(techstr).append(", ")
            }
            // Removes the trailing ", " left by the loop.
            techRes.delete(techRes.length - 2, techRes.length)
            obj.put("Technologies", techRes.toString())
        }catch (e:JSONException){
            e.printStackTrace();
            return obj;
        }
        // A tag may list several technologies, and keys are added for each matching entry.
        for (tech in tag!!.techList) {
            try {
                if (tech.equals(MifareClassic::class.java.name)) {
                    var mifare: MifareClassic? = null
                    try {
                        mifare = MifareClassic.get(tag)!!
                    } catch (e: Exception) {
                        // Original Mifare, with wrong mTechList, handle SAK
                        try {
                            // The rebuilt tag replaces tag, so later loop entries such as
                            // Ultralight also use it. If the retry fails, mifare stays null and
                            // the Classic keys are omitted.
                            tag = copySakToMifareClassic(tag)
                            // try again
                            mifare = MifareClassic.get(tag)!!
                        } catch (e2: Exception) {
                        }

                    }

                    if (mifare != null) {
                        try {
                            // Any type other than the three listed stays "Unknown".
                            val type = mifare.type
                            var typeS = "Unknown"
                            when (type) {
                                MifareClassic.TYPE_CLASSIC -> typeS = "Classic"
                                MifareClassic.TYPE_PLUS -> typeS = "Plus"
                                MifareClassic.TYPE_PRO -> typeS = "Pro"
                            }
                            obj.put("MifareClassicType", typeS)

                            // An exception from these getters skips the remaining Classic keys,
                            // but the loop goes on.
                            val size = mifare.size
                            obj.put("MifareSize", size)

                            val sectorCount = mifare.sectorCount
                            obj.put("MifareSectors", sectorCount)

                            val blockCount = mifare.blockCount
                            obj.put("MifareBlocks", blockCount)
                        } catch (e: Exception) {
                        }

                    }
                }
                if (tech.equals(MifareUltralight::class.java.name)) {
                    val mifareUlTag = MifareUltralight.get(tag)
                    var typeS = "Unknown"
                    when (mifareUlTag.type) {
                        MifareUltralight.TYPE_ULTRALIGHT -> typeS = "Ultralight"
                        MifareUltralight.TYPE_ULTRALIGHT_C -> typeS = "Ultralight C"
                    }
                    obj.put("MifareUltralightType", typeS)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                return obj
            }

        }
        return obj
    }

    // Rebuilds the tag with the NfcA SAK copied into the MifareClassic extras,
    // so that MifareClassic.get() works on tags that report them incompletely.
    private fun copySakToMifareClassic(tag: Tag?): Tag? {
        if (tag == null) {
            return null
        }

        var modifiedTechList: Boolean = false
        var sak: Short = 0
        var originalSak: Short = 0
        var mtc = -1
        var na = -1
        val techList = tag.techList
        // Reads fields in the order Tag writes them: id length and bytes, tech ints, extras
        // bundles, service handle, mock flag, then the binder if not mock. Any change in this
        // order misaligns every later read.
        val parcel = Parcel.obtain()
        tag.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val len = parcel.readInt()
        var id: ByteArray? = null
        if (len >= 0) {
            id = ByteArray(len)
            parcel.readByteArray(id)
        }
        var techListArray = IntArray(parcel.readInt())
        parcel.readIntArray(techListArray)
        val extras = parcel.createTypedArray(Bundle.CREATOR)
        val serviceHandle = parcel.readInt()
        val isMock = parcel.readInt()
        var tagService: IBinder? = null
        if (isMock == 0) {
            tagService = parcel.readStrongBinder()
        }
        parcel.recycle()
        // Find mifareclassic and copy its NfcA sak
        for (i in techList.indices) {
            if (techList[i] == NfcA::class.java.name) {
                if (na == -1) {
                    na = i
                    if (extras!![i] != null && extras[i].containsKey("sak")) {
                        sak = extras[na].getShort("sak")
                        originalSak = sak
                    }
                } else {
                    if (extras!![i] != null && extras[i].containsKey("sak")) {
                        val sak2 = extras[i].getShort("sak")
                        sak = (sak or sak2).toShort()
                    }
                }
            } else if (techList[i] == MifareClassic::class.java.name) {
                mtc = i
            }
        }

        // Patch sak in NfcA
        if (sak != originalSak) {
            extras!![na].putShort("sak", sak)
            modifiedTechList = true
        }

        // Add NfcA in MifareClassic
        if (na != -1 && mtc != -1) {
            // A MifareClassic entry without extras borrows the NfcA bundle, so it carries the same
            // sak.
            if (extras!![mtc] == null) {
                extras[mtc] = extras[na]
                modifiedTechList = true
            }
        }

        // With nothing changed, the input tag is returned as is.
        if (!modifiedTechList) {
            return tag
        }


        val p = Parcel.obtain()
        // Written back in the same order it was read, so Tag.CREATOR can parse it.
        p.writeInt(id!!.size)
        p.writeByteArray(id)
        p.writeInt(techListArray.size)
        p.writeIntArray(techListArray)
        p.writeTypedArray(extras, 0)
        p.writeInt(serviceHandle)
        p.writeInt(isMock)
        if (isMock == 0) {
            p.writeStrongBinder(tagService)
        }
        p.setDataPosition(0)
        // The new Tag keeps the original service handle and binder, so it still addresses the same
        // physical tag.
        val newTag = Tag.CREATOR.createFromParcel(p)
        p.recycle()
        return newTag
    }


    //字节数组转十六进制倒序显示
    private fun bytesToReversedHex(bytes: ByteArray): String {
        val stringBuilder = StringBuilder()
        var len = bytes.size
        // Walks from the last byte to the first. A byte below 0x10 gets a leading zero so every
        // byte gives two digits, e.g. [0x0A, 0xFF] gives "ff0a".
        while (--len >= 0) {
            val b = bytes[len].toInt() and 0xFF
            if (b < 0x10) {
                stringBuilder.append('0')
            }
            stringBuilder.append(Integer.toHexString(b))
            if (len > 0) {
                stringBuilder.append("")
            }
        }
        return stringBuilder.toString()
    }

    /**
     * The first byte is least significant: [0x01, 0x02] gives 1 + 2*256 = 513.
     */
    private fun littleEndianToLong(bytes: ByteArray): Long {
        var result: Long = 0
        var factor: Long = 1
        for (byt in bytes) {
            val b = byt.toLong() and 0xFF
            result += b * factor
            factor *= 256
        }
        return result
    }

    /**
     * Same two-digit padding in forward order: [0x0A, 0xFF] gives "0aff".
     */
    private fun bytesToHex(bytes: ByteArray): String {
        val singleByte = StringBuilder()
        for (i in bytes.indices) {
            if (i > 0) {
                singleByte.append("")
            }
            val b: Int = bytes[i].toInt() and 0xFF
            if (b < 0x10)
                singleByte.append('0')
            singleByte.append(Integer.toHexString(b))
        }
        return singleByte.toString()
    }


    /**
     * The last byte is least significant: [0x01, 0x02] gives 2 + 1*256 = 258.
     */
    private fun bigEndianToLong(bytes: ByteArray): Long {
        var result: Long = 0
        var factor: Long = 1
        var i = bytes.size - 1
        while (i >= 0) {
            val b = bytes.get(i).toLong() and 0xFF
            result += b * factor
            factor *= 256
            i--
        }
        return result
    }

    /**
     * invoke does not check the event name, so this list alone decides which calls reach it.
     */
    override fun apis(): Array<String> {
        return arrayOf(
                "nfcRead")
    }

}
