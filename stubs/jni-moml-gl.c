/*
 * Stand-in for jni-moml-gl, the native GL renderer library behind
 * org.fenmevex.moml.framework.gl.MOMLUIGLControlNative. The real renderer is not
 * rebuilt here: this library draws nothing. It keeps a record per handle (the size
 * that init gives and the texture handles), reports init finished, turns touches into
 * the element's event scripts, and offers no functions.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_CONTROLS 64

struct control {
	int used;
	int width, height;
	jint *textures;
	int texture_count;
};

static struct control controls[MAX_CONTROLS];

/* Handles start at 1; 0 and unknown handles have no record. */
static struct control *find(jint handle)
{
	if (handle < 1 || handle > MAX_CONTROLS || !controls[handle - 1].used)
		return NULL;
	return &controls[handle - 1];
}

JNIEXPORT jint JNICALL
Java_org_fenmevex_moml_framework_gl_MOMLUIGLControlNative_nativeCreate(JNIEnv *env, jobject self,
		jobject element)
{
	for (int i = 0; i < MAX_CONTROLS; i++) {
		if (!controls[i].used) {
			memset(&controls[i], 0, sizeof controls[i]);
			controls[i].used = 1;
			return i + 1;
		}
	}
	return 0;
}

JNIEXPORT void JNICALL
Java_org_fenmevex_moml_framework_gl_MOMLUIGLControlNative_nativeInit(JNIEnv *env, jobject self,
		jint handle, jobject element, jint width, jint height)
{
	struct control *c = find(handle);
	if (c == NULL)
		return;
	c->width = width;
	c->height = height;
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID finished = (*env)->GetMethodID(env, cls, "controlInitFinished", "()V");
	if (finished != NULL)
		(*env)->CallVoidMethod(env, self, finished);
}

JNIEXPORT void JNICALL
Java_org_fenmevex_moml_framework_gl_MOMLUIGLControlNative_nativeRender(JNIEnv *env, jobject self,
		jint handle)
{
}

JNIEXPORT void JNICALL
Java_org_fenmevex_moml_framework_gl_MOMLUIGLControlNative_nativeOnTouchEvent(JNIEnv *env,
		jobject self, jint handle, jstring event, jint x, jint y)
{
	if (find(handle) == NULL || event == NULL)
		return;
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID get_attr = (*env)->GetMethodID(env, cls, "getAttrValue",
			"(Ljava/lang/String;)Ljava/lang/String;");
	if (get_attr == NULL)
		return;
	jstring script = (*env)->CallObjectMethod(env, self, get_attr, event);
	if ((*env)->ExceptionCheck(env) || script == NULL)
		return;
	if ((*env)->GetStringLength(env, script) > 0) {
		jmethodID on_event = (*env)->GetMethodID(env, cls, "onEvent", "(Ljava/lang/String;)V");
		if (on_event != NULL)
			(*env)->CallVoidMethod(env, self, on_event, script);
	}
	(*env)->DeleteLocalRef(env, script);
}

JNIEXPORT void JNICALL
Java_org_fenmevex_moml_framework_gl_MOMLUIGLControlNative_nativeSetTexture(JNIEnv *env,
		jobject self, jint handle, jintArray texture_info)
{
	struct control *c = find(handle);
	if (c == NULL)
		return;
	free(c->textures);
	c->textures = NULL;
	c->texture_count = 0;
	if (texture_info == NULL)
		return;
	jsize n = (*env)->GetArrayLength(env, texture_info);
	if (n == 0 || (c->textures = malloc(n * sizeof *c->textures)) == NULL)
		return;
	(*env)->GetIntArrayRegion(env, texture_info, 0, n, c->textures);
	c->texture_count = n;
}

JNIEXPORT void JNICALL
Java_org_fenmevex_moml_framework_gl_MOMLUIGLControlNative_nativeOnDestroy(JNIEnv *env,
		jobject self, jint handle)
{
	struct control *c = find(handle);
	if (c == NULL)
		return;
	free(c->textures);
	memset(c, 0, sizeof *c);
}

JNIEXPORT jboolean JNICALL
Java_org_fenmevex_moml_framework_gl_MOMLUIGLControlNative_nativeCallObjectFunction(JNIEnv *env,
		jobject self, jint handle, jstring function, jobjectArray result, jobjectArray params)
{
	return JNI_FALSE;
}
