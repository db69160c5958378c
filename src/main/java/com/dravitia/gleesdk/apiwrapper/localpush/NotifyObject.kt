/*
 * Holds the settings of one local notification and converts it to and from Java serialization
 * form. NotificationUtil assigns notifyId, schedules alarms from firstTime or times and builds the
 * notification from the remaining fields. The string produced by to travels with each alarm, and
 * from turns it back into an object.
 */
package com.dravitia.gleesdk.apiwrapper.localpush

import android.app.Activity
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.nio.charset.Charset

/**
 * 描述通知对象
 */
class NotifyObject : Serializable {
    /**
     * These three flags each add the matching sound, light or vibration default to the posted
     * notification.
     */
    var enableSoundTip : Boolean = true
    var enableLightTip : Boolean = false
    var enableVibrateTip : Boolean = false

    // setting, identifier must be unique
    var identifier : String = "0"

    /**
     * Set by NotificationUtil from genId and used as the PendingIntent request code, the alarm id
     * and the notification id.
     */
    private var notifyId : Int = 0
    var firstTime : Long? = null // if times is empty, only trigger once for this firstTime
    /**
     * Each positive entry sets its own alarm, and firstTime is used only while this array is
     * empty.
     */
    var times = LongArray(0)

    var title : String = ""
    var icon : Int = 0

    var subText : String? = null

    var ticker : String? = null
    var content : String = ""

    /**
     * The activity opened on tap. A non-blank param reaches it as the "info" extra.
     */
    var activityClass : Class<out Activity>? = null
    var param : String? = null

    fun setNotifyId(notifyId : Int) {
        this.notifyId = notifyId
    }

    fun getNotifyId() : Int {
        return notifyId
    }

    companion object {
        @Throws(IOException::class)
        fun to(obj: NotifyObject): String {
            // Serialize
            val oos: ObjectOutputStream
            val baos: ByteArrayOutputStream
            val bOutput: ByteArray
            baos = ByteArrayOutputStream()
            oos = ObjectOutputStream(baos)
            oos.writeObject(obj)
            oos.close()
            bOutput = baos.toByteArray()
            // ISO-8859-1 maps each byte to one char and back, so from recovers exactly the same
            // bytes.
            val res: String = String(bOutput, Charset.forName("ISO-8859-1"))
            baos.close()
            return res
        }

        @Throws(IOException::class, ClassNotFoundException::class)
        fun from(content : String): NotifyObject {
            // Deserialize
            val bais: ByteArrayInputStream
            val bInput : ByteArray
            bInput = content.toByteArray(Charset.forName("ISO-8859-1"))
            bais = ByteArrayInputStream(bInput)
            val ois = ObjectInputStream(bais)
            // Throws ClassCastException if the stream holds an object of another type.
            val result = ois.readObject() as NotifyObject
            ois.close()
            bais.close()
            return result
        }

        /**
         * Produces the same serialized form as to, but returns the raw bytes without converting
         * them to a string.
         */
        @Throws(IOException::class)
        fun toBytes(obj: NotifyObject): ByteArray {
            // Serialize
            val oos: ObjectOutputStream
            val baos: ByteArrayOutputStream
            val bOutput: ByteArray
            baos = ByteArrayOutputStream()
            oos = ObjectOutputStream(baos)
            oos.writeObject(obj)
            oos.close()
            bOutput = baos.toByteArray()
            baos.close()
            return bOutput
        }
    }
}
