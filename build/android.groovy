// Build step for the Android parts that Maven lacks (phase initialize): unzips each resolved AAR,
// puts its classes.jar on the class path, and links the app's and the AARs' resources with
// Debian's aapt2 into R.java and the resource table that Robolectric reads.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def aars = new File(target, 'aars')
def compiled = new File(target, 'aapt')
compiled.mkdirs()
def onClassPath = new DefaultArtifactHandler('aar')
onClassPath.addedToClasspath = true
onClassPath.language = 'java'

def run = { List cmd ->
    def proc = cmd.execute()
    def err = new StringBuffer()
    proc.consumeProcessErrorStream(err)
    proc.inputStream.text
    if (proc.waitFor() != 0) throw new RuntimeException("${cmd.join(' ')} failed:\n$err")
}

def overlays = []
def packages = ['com.elmemex.base']
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aars, "${a.artifactId}-${a.version}")
    if (!dir.exists()) {
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { e ->
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.bytes = zip.getInputStream(e).bytes
            }
        }
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = onClassPath
    packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    def res = new File(dir, 'res')
    if (res.list()) {
        def zip = new File(compiled, "${dir.name}.zip")
        if (!zip.exists()) run(['aapt2', 'compile', '--dir', res.path, '-o', zip.path])
        overlays += ['-R', zip.path]
    }
}

def base = project.basedir
def app = new File(compiled, 'app.zip')
run(['aapt2', 'compile', '--dir', new File(base, 'src/main/res').path, '-o', app.path])
def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def apk = new File(target, 'resources.ap_')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
run(['aapt2', 'link', '-o', apk.path, '-I', project.properties['framework.res'], '--manifest', manifest.path,
     '--auto-add-overlay'] + overlays + ['-R', app.path, '--java', gen.path,
     '--extra-packages', packages.unique().join(':')])
project.addCompileSourceRoot(gen.path)

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_resource_apk=${apk.path}\nandroid_merged_manifest=${manifest.path}\nandroid_custom_package=com.abc.matting\n"
