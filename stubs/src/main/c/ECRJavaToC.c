/*
 * Stand-in for the card terminal (ECR) and its Windows driver library ECRJavaToC.dll, which
 * can't be had here. It implements the six native methods of com.vellevan.util.jni.ECRAdaptor
 * through JNI; the Maven build of the stubs module compiles it with gcc into a shared library
 * named ECRJavaToC.dll on the class path. No serial port is used: the terminal keeps the last
 * request sent and answers it at once. Its reply is the request (type character first, then the
 * request's fields), then the response code "00" and the response text, 20 characters.
 */
#include <jni.h>
#include <string.h>

#define BUF_SIZE 2048

/* the last request sent, as the terminal received it */
static char request[BUF_SIZE + 1];
static int requestLength = 0;

JNIEXPORT jint JNICALL Java_com_vellevan_util_jni_ECRAdaptor_OpenConnection(JNIEnv *env, jobject self, jstring comPort, jstring settings) {
	requestLength = 0;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_vellevan_util_jni_ECRAdaptor_CloseConnection(JNIEnv *env, jobject self) {
	return 1;
}

/* Keeps the first length characters of the request and returns how many were kept. */
JNIEXPORT jint JNICALL Java_com_vellevan_util_jni_ECRAdaptor_SendComm(JNIEnv *env, jobject self, jstring sTx, jint length) {
	jsize size = (*env)->GetStringLength(env, sTx);
	if (length > size) {
		length = size;
	}
	if (length > BUF_SIZE - 22) {
		length = BUF_SIZE - 22;
	}
	if (length < 0) {
		length = 0;
	}
	(*env)->GetStringUTFRegion(env, sTx, 0, length, request);
	request[length] = 0;
	requestLength = length;
	return length;
}

/* Sets m_data to the reply to the kept request and returns its length; 0 when nothing was sent. */
JNIEXPORT jint JNICALL Java_com_vellevan_util_jni_ECRAdaptor_ReceiveComm(JNIEnv *env, jobject self, jint size) {
	char reply[BUF_SIZE + 1];
	jfieldID field;
	int length;

	if (requestLength == 0) {
		return 0;
	}
	strcpy(reply, request);
	strcat(reply, "00APPROVED            ");
	length = (int) strlen(reply);
	if (length > size) {
		length = size;
		reply[length] = 0;
	}
	field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "m_data", "Ljava/lang/String;");
	if (field == NULL) {
		return -1;
	}
	(*env)->SetObjectField(env, self, field, (*env)->NewStringUTF(env, reply));
	requestLength = 0;
	return length;
}

JNIEXPORT jint JNICALL Java_com_vellevan_util_jni_ECRAdaptor_ReceiveStatus(JNIEnv *env, jobject self) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_vellevan_util_jni_ECRAdaptor_SendStatus(JNIEnv *env, jobject self) {
	return 0;
}
