// Stand-in for Firebase Storage (not available here): objects are files under the folder named by the system property `firebase.storage.bucket`.
package com.google.firebase.storage

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.Executors

class FirebaseStorage private constructor() {

    val reference: StorageReference
        get() = StorageReference("")

    companion object {
        /** The system property naming the local folder (absolute path) that plays the bucket. */
        const val BUCKET_PROPERTY = "firebase.storage.bucket"

        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}

class StorageReference internal constructor(val path: String) {

    val name: String
        get() = path.substringAfterLast('/')

    fun child(path: String): StorageReference =
        StorageReference("${this.path}/$path".split('/').filter { it.isNotEmpty() }.joinToString("/"))

    /** Copies the object into [destination] off the main thread; fails when the bucket or the object is missing. */
    fun getFile(destination: File): Task<File> {
        val source = TaskCompletionSource<File>()
        executor.execute {
            try {
                val bucket = System.getProperty(FirebaseStorage.BUCKET_PROPERTY)
                    ?: throw FileNotFoundException("${FirebaseStorage.BUCKET_PROPERTY} is not set")
                val file = File(bucket, path)
                if (path.isEmpty() || !file.isFile) throw FileNotFoundException("Object does not exist: $path")
                destination.parentFile?.mkdirs()
                file.copyTo(destination, overwrite = true)
                source.setResult(destination)
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    override fun toString() = "gs://local/$path"

    private companion object {
        val executor = Executors.newSingleThreadExecutor { Thread(it, "firebase-storage").apply { isDaemon = true } }
    }
}
