/*
 * wrjni: the native methods of bundle com.belretec.runtime.jni.
 * The Windows registry functions use the Win32 registry API under _WIN32;
 * the rest is POSIX (Linux), where the registry functions answer null/false.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define JNI(cls, name) JNICALL Java_com_belretec_runtime_jni_##cls##_##name

#ifdef _WIN32

#include <windows.h>

/* A null-terminated UTF-16 copy of a Java string; null gives "". Free it with free(). */
static wchar_t *wstring(JNIEnv *env, jstring s)
{
	jsize len = s ? (*env)->GetStringLength(env, s) : 0;
	wchar_t *w = calloc(len + 1, sizeof(wchar_t));
	if (w && len)
		(*env)->GetStringRegion(env, s, 0, len, (jchar *)w);
	return w;
}

static HKEY rootKey(JNIEnv *env, jstring hkey)
{
	const char *name = (*env)->GetStringUTFChars(env, hkey, NULL);
	HKEY root = strcmp(name, "HKEY_LOCAL_MACHINE") == 0 ? HKEY_LOCAL_MACHINE : HKEY_CURRENT_USER;
	(*env)->ReleaseStringUTFChars(env, hkey, name);
	return root;
}

/* The REG_SZ text of a value, or null. */
static jstring getRegSZ(JNIEnv *env, HKEY root, jstring subKey, jstring valueName)
{
	wchar_t *key = wstring(env, subKey), *name = wstring(env, valueName);
	jstring result = NULL;
	HKEY hk;
	if (RegOpenKeyExW(root, key, 0, KEY_READ, &hk) == ERROR_SUCCESS) {
		DWORD type, size = 0;
		if (RegQueryValueExW(hk, name, NULL, &type, NULL, &size) == ERROR_SUCCESS && type == REG_SZ) {
			wchar_t *value = calloc(size / sizeof(wchar_t) + 1, sizeof(wchar_t));
			if (value && RegQueryValueExW(hk, name, NULL, &type, (BYTE *)value, &size) == ERROR_SUCCESS)
				result = (*env)->NewString(env, (jchar *)value, (jsize)wcslen(value));
			free(value);
		}
		RegCloseKey(hk);
	}
	free(key);
	free(name);
	return result;
}

JNIEXPORT jstring JNI(Env, getWin32RegHKLM)(JNIEnv *env, jclass cls, jstring subKey, jstring valueName)
{
	return getRegSZ(env, HKEY_LOCAL_MACHINE, subKey, valueName);
}

JNIEXPORT jstring JNI(Env, getWin32RegHKCU)(JNIEnv *env, jclass cls, jstring subKey, jstring valueName)
{
	return getRegSZ(env, HKEY_CURRENT_USER, subKey, valueName);
}

/* Creates the key path as needed and sets the value. */
static jboolean setRegValue(JNIEnv *env, jstring hkey, jstring path, jstring valueName,
		DWORD type, const BYTE *data, DWORD size)
{
	wchar_t *key = wstring(env, path), *name = wstring(env, valueName);
	jboolean ok = JNI_FALSE;
	HKEY hk;
	if (RegCreateKeyExW(rootKey(env, hkey), key, 0, NULL, 0, KEY_WRITE, NULL, &hk, NULL) == ERROR_SUCCESS) {
		ok = RegSetValueExW(hk, name, 0, type, data, size) == ERROR_SUCCESS;
		RegCloseKey(hk);
	}
	free(key);
	free(name);
	return ok;
}

JNIEXPORT jboolean JNI(Env, setRegistryKeySZ)(JNIEnv *env, jclass cls, jstring hkey, jstring path,
		jstring name, jstring value)
{
	wchar_t *text = wstring(env, value);
	jboolean ok = setRegValue(env, hkey, path, name, REG_SZ, (const BYTE *)text,
			(DWORD)((wcslen(text) + 1) * sizeof(wchar_t)));
	free(text);
	return ok;
}

JNIEXPORT jboolean JNI(Env, setRegistryKeyDWORD)(JNIEnv *env, jclass cls, jstring hkey, jstring path,
		jstring name, jlong value)
{
	DWORD dword = (DWORD)value;
	return setRegValue(env, hkey, path, name, REG_DWORD, (const BYTE *)&dword, sizeof dword);
}

/* Deletes subkey name of key path. */
JNIEXPORT jboolean JNI(Env, deleteRegistryNode)(JNIEnv *env, jclass cls, jstring hkey, jstring path,
		jstring name)
{
	wchar_t *key = wstring(env, path), *sub = wstring(env, name);
	jboolean ok = JNI_FALSE;
	HKEY hk;
	if (RegOpenKeyExW(rootKey(env, hkey), key, 0, KEY_WRITE, &hk) == ERROR_SUCCESS) {
		ok = RegDeleteKeyW(hk, sub) == ERROR_SUCCESS;
		RegCloseKey(hk);
	}
	free(key);
	free(sub);
	return ok;
}

#else /* POSIX */

#include <grp.h>
#include <limits.h>
#include <pwd.h>
#include <stdio.h>
#include <sys/resource.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

JNIEXPORT jstring JNI(Env, getWin32RegHKLM)(JNIEnv *env, jclass cls, jstring subKey, jstring valueName)
{
	return NULL;
}

JNIEXPORT jstring JNI(Env, getWin32RegHKCU)(JNIEnv *env, jclass cls, jstring subKey, jstring valueName)
{
	return NULL;
}

JNIEXPORT jboolean JNI(Env, setRegistryKeySZ)(JNIEnv *env, jclass cls, jstring hkey, jstring path,
		jstring name, jstring value)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNI(Env, setRegistryKeyDWORD)(JNIEnv *env, jclass cls, jstring hkey, jstring path,
		jstring name, jlong value)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNI(Env, deleteRegistryNode)(JNIEnv *env, jclass cls, jstring hkey, jstring path,
		jstring name)
{
	return JNI_FALSE;
}

JNIEXPORT jint JNI(Env, setEnv)(JNIEnv *env, jclass cls, jstring name, jstring value)
{
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	const char *v = (*env)->GetStringUTFChars(env, value, NULL);
	int rc = setenv(n, v, 1);
	(*env)->ReleaseStringUTFChars(env, name, n);
	(*env)->ReleaseStringUTFChars(env, value, v);
	return rc;
}

JNIEXPORT jstring JNI(Env, getEnvN)(JNIEnv *env, jclass cls, jstring name)
{
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	const char *v = getenv(n);
	(*env)->ReleaseStringUTFChars(env, name, n);
	return (*env)->NewStringUTF(env, v ? v : "__ENV_NULL__");
}

/* The fields in the order of the Stat.ST_* indices, or null. */
static jintArray statArray(JNIEnv *env, jstring file, int follow)
{
	struct stat st;
	const char *f = (*env)->GetStringUTFChars(env, file, NULL);
	int rc = follow ? stat(f, &st) : lstat(f, &st);
	(*env)->ReleaseStringUTFChars(env, file, f);
	if (rc != 0)
		return NULL;
	jint fields[10] = {
		st.st_mode, st.st_ino, st.st_dev, st.st_nlink, st.st_uid,
		st.st_gid, st.st_size, st.st_atime, st.st_mtime, st.st_ctime
	};
	jintArray result = (*env)->NewIntArray(env, 10);
	if (result)
		(*env)->SetIntArrayRegion(env, result, 0, 10, fields);
	return result;
}

JNIEXPORT jintArray JNI(Stat, stat)(JNIEnv *env, jclass cls, jstring file)
{
	return statArray(env, file, 1);
}

JNIEXPORT jintArray JNI(Stat, lstat)(JNIEnv *env, jclass cls, jstring file)
{
	return statArray(env, file, 0);
}

JNIEXPORT jstring JNI(Stat, readlink)(JNIEnv *env, jclass cls, jstring file)
{
	char target[PATH_MAX + 1];
	const char *f = (*env)->GetStringUTFChars(env, file, NULL);
	ssize_t len = readlink(f, target, PATH_MAX);
	(*env)->ReleaseStringUTFChars(env, file, f);
	if (len < 0)
		return NULL;
	target[len] = '\0';
	return (*env)->NewStringUTF(env, target);
}

JNIEXPORT jstring JNI(User, getUserName)(JNIEnv *env, jclass cls, jint uid)
{
	struct passwd *pw = getpwuid((uid_t)uid);
	return pw ? (*env)->NewStringUTF(env, pw->pw_name) : NULL;
}

JNIEXPORT jstring JNI(User, getGroupName)(JNIEnv *env, jclass cls, jint gid)
{
	struct group *gr = getgrgid((gid_t)gid);
	return gr ? (*env)->NewStringUTF(env, gr->gr_name) : NULL;
}

/* Adds owner write permission. */
JNIEXPORT jboolean JNI(FileUtilities, setWritable)(JNIEnv *env, jclass cls, jstring file)
{
	struct stat st;
	const char *f = (*env)->GetStringUTFChars(env, file, NULL);
	int rc = stat(f, &st) == 0 ? chmod(f, st.st_mode | S_IWUSR) : -1;
	(*env)->ReleaseStringUTFChars(env, file, f);
	return rc == 0;
}

static double clockMillis(clockid_t clock)
{
	struct timespec ts;
	clock_gettime(clock, &ts);
	return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

JNIEXPORT jdouble JNI(profiler_HRTimer, getTime)(JNIEnv *env, jclass cls)
{
	return clockMillis(CLOCK_MONOTONIC);
}

JNIEXPORT jint JNI(profiler_SystemInformation, getProcessID)(JNIEnv *env, jclass cls)
{
	return getpid();
}

JNIEXPORT jlong JNI(profiler_SystemInformation, getProcessCPUTime)(JNIEnv *env, jclass cls)
{
	struct rusage ru;
	getrusage(RUSAGE_SELF, &ru);
	return (jlong)(ru.ru_utime.tv_sec + ru.ru_stime.tv_sec) * 1000
		+ (ru.ru_utime.tv_usec + ru.ru_stime.tv_usec) / 1000;
}

/* When the process started, in milliseconds on the boot-time clock (field 22 of /proc/self/stat). */
static double processStartMillis(void)
{
	char buf[1024];
	unsigned long long ticks = 0;
	FILE *f = fopen("/proc/self/stat", "r");
	if (f) {
		size_t n = fread(buf, 1, sizeof buf - 1, f);
		fclose(f);
		buf[n] = '\0';
		/* the fields after the command name, which ends at the last ')', start with field 3 */
		char *p = strrchr(buf, ')');
		if (p)
			sscanf(p + 2, "%*c %*d %*d %*d %*d %*d %*u %*u %*u %*u %*u %*u %*u %*d %*d %*d %*d %*d %*d %llu",
					&ticks);
	}
	return ticks * 1000.0 / sysconf(_SC_CLK_TCK);
}

static double lastWallMillis = -1, lastCPUMillis = 0;

/* Percent of one CPU that the process used since the previous call, or since it started. */
JNIEXPORT jdouble JNI(profiler_SystemInformation, getProcessCPUUsage)(JNIEnv *env, jclass cls)
{
	double cpu = Java_com_belretec_runtime_jni_profiler_SystemInformation_getProcessCPUTime(env, cls);
	double wall = clockMillis(CLOCK_BOOTTIME);
	if (lastWallMillis < 0)
		lastWallMillis = processStartMillis();
	double usage = wall > lastWallMillis ? (cpu - lastCPUMillis) * 100.0 / (wall - lastWallMillis) : 0;
	lastWallMillis = wall;
	lastCPUMillis = cpu;
	return usage;
}

#endif
