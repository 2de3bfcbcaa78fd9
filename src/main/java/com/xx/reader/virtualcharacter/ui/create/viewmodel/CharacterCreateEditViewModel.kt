/*
 * Builds the character create and edit requests and hands each parsed answer to a LiveData the
 * screen observes. Each public method builds a URL and, for the calls that write, serializes its
 * bean to a JSON body with Gson, then passes them to send. send wraps them in a JSON protocol task
 * and queues it on the shared task handler; generateText queues a CharacterGenerationTextTask
 * instead, with the same kind of listener. The listener parses the answer with the TypeToken it is
 * handed, so the token and the target LiveData must name the same result type.
 */
package com.xx.reader.virtualcharacter.ui.create.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.xx.reader.api.bean.NetResult
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.create.model.CharacterGenerationTextTask
import com.xx.reader.virtualcharacter.ui.create.model.bean.CharacterCreate
import com.xx.reader.virtualcharacter.ui.create.model.bean.CharacterCreateResult
import com.xx.reader.virtualcharacter.ui.create.model.bean.CharacterInfo
import com.xx.reader.virtualcharacter.ui.create.model.bean.CharacterPreCreate
import com.xx.reader.virtualcharacter.ui.create.model.bean.CharacterSaveResult
import com.xx.reader.virtualcharacter.ui.create.model.bean.GeneratedText
import com.xx.reader.virtualcharacter.ui.create.model.bean.ImagePropWrapper
import com.xx.reader.virtualcharacter.ui.create.model.bean.TextType
import java.lang.reflect.Type

/**
 * Requests of the character create and edit screens. Every answer is posted to a LiveData; a
 * connection error or an unreadable answer is posted as code -1.
 */
class CharacterCreateEditViewModel : ViewModel() {

    /**
     * Shared by every generateText call whatever the TextType, so an observer has to tell answers
     * apart by when it asked.
     */
    val generatedText = MutableLiveData<NetResult<GeneratedText>>()
    val characterInfo = MutableLiveData<NetResult<CharacterInfo>>()
    val preEditCharacter = MutableLiveData<NetResult<CharacterSaveResult>>()
    val editCharacter = MutableLiveData<NetResult<CharacterSaveResult>>()
    /**
     * Kept private and exposed read-only through createLiveData.
     */
    private val createResult = MutableLiveData<NetResult<CharacterCreateResult>>()

    fun generateText(type: TextType, sex: Int? = null, identity: String? = null) {
        // The identity text goes to the task as extId; sex and identity may both be null.
        val task = CharacterGenerationTextTask(type.value, sex, extId = identity,
            listener = listener(object : TypeToken<NetResult<GeneratedText>>() {}.type, generatedText))
        ReaderTaskHandler.getInstance().addTask(task)
    }

    fun loadCharacterInfo(characterId: String?) {
        // A null id still sends the parameter, with an empty value; with no body, send makes this
        // a GET.
        send(VCServerUrl.CharacterHome.detailUrl + "?characterId=${characterId ?: ""}", null,
            object : TypeToken<NetResult<CharacterInfo>>() {}.type, characterInfo)
    }

    fun preEditCharacter(info: CharacterInfo) {
        send(VCServerUrl.CharacterHome.preEditUrl, Gson().toJson(info),
            object : TypeToken<NetResult<CharacterSaveResult>>() {}.type, preEditCharacter)
    }

    fun editCharacter(info: CharacterInfo) {
        send(VCServerUrl.CharacterHome.editUrl, Gson().toJson(info),
            object : TypeToken<NetResult<CharacterSaveResult>>() {}.type, editCharacter)
    }

    /**
     * Each call gets its own LiveData, so two pre-creates never share a result; the caller must
     * observe the returned one.
     */
    fun preCreateCharacter(preCreate: CharacterPreCreate): LiveData<NetResult<CharacterSaveResult>> {
        val result = MutableLiveData<NetResult<CharacterSaveResult>>()
        send(VCServerUrl.CharacterHome.preCreateUrl, Gson().toJson(preCreate),
            object : TypeToken<NetResult<CharacterSaveResult>>() {}.type, result)
        return result
    }

    fun createCharacter(create: CharacterCreate) {
        send(VCServerUrl.CharacterHome.createUrl, Gson().toJson(create),
            object : TypeToken<NetResult<CharacterCreateResult>>() {}.type, createResult)
    }

    fun createLiveData(): LiveData<NetResult<CharacterCreateResult>> = createResult

    /**
     * Prop info of the HD picture spec (which prop the user holds, or which goods to buy).
     */
    fun requestHdPicPropInfo(): LiveData<NetResult<List<ImagePropWrapper>?>> {
        val result = MutableLiveData<NetResult<List<ImagePropWrapper>?>>()
        // A GET with the characterId parameter left empty.
        send(VCServerUrl.avatarCardInfoUrl + "?characterId=&type=0", null,
            object : TypeToken<NetResult<List<ImagePropWrapper>?>>() {}.type, result)
        return result
    }

    /**
     * Both callbacks use postValue, which may be called from any thread. Several values posted
     * before the main thread runs reach observers as only the last one.
     */
    private fun <T> listener(type: Type, target: MutableLiveData<NetResult<T>>): ReaderJSONNetTaskListener {
        return object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                target.postValue(NetResult.error(-1))
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, json: String?, length: Long) {
                val result: NetResult<T>? = try {
                    // Gson returns null for a null json string, so a missing body also ends up as
                    // the -1 result below.
                    Gson().fromJson(json, type)
                } catch (e: Exception) {
                    null
                }
                // A well-formed answer with a non-zero server code is posted unchanged; only a
                // missing or unreadable answer becomes -1.
                target.postValue(result ?: NetResult.error(-1))
            }
        }
    }

    private fun <T> send(url: String, body: String?, type: Type, target: MutableLiveData<NetResult<T>>) {
        val task = object : ReaderProtocolJSONTask(listener(type, target)) {
            // The method depends only on whether a body was given: null gives a GET with empty
            // content, while any string, even an empty one, gives a POST.
            override fun getRequestMethod(): String = if (body == null) "GET" else "POST"

            override fun getRequestContent(): String = body ?: ""

            override fun getContentType(): String = "application/json"
        }
        task.setUrl(url)
        ReaderTaskHandler.getInstance().addTask(task)
    }
}
