// Paso de generate-sources (gmavenplus): Maven no pone los AAR en el class path ni genera R.
// Desempaca cada AAR, copia sus clases, genera R con el aapt de Debian y escribe la
// configuración que Robolectric lee del class path de pruebas.
import java.util.zip.ZipFile

def destino = new File(project.build.directory)
def recursos = [new File(project.basedir, 'src/main/res')]
def paquetes = []

def desempacar = { File zip, File hacia ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().findAll { !it.directory && !it.name.startsWith('META-INF') }.each { e ->
            def f = new File(hacia, e.name)
            f.parentFile.mkdirs()
            f.bytes = z.getInputStream(e).bytes
        }
    }
}

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(destino, 'aar/' + a.artifactId)
    desempacar(a.file, dir)
    def clases = new File(a.scope == 'test' ? project.build.testOutputDirectory : project.build.outputDirectory)
    def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles() ?: []).toList()
    jars.findAll { it.exists() }.each { desempacar(it, clases) }
    def res = new File(dir, 'res')
    if (res.list()) {
        recursos << res
        paquetes << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

def manifiesto = new File(project.basedir, 'src/main/AndroidManifest.xml')
def generado = new File(destino, 'generated-sources/r')
def apk = new File(destino, 'resources.ap_')
generado.mkdirs()
def comando = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifiesto.path, '-I', '/usr/share/android-framework-res/framework-res.apk',
               '-J', generado.path, '-F', apk.path, '--extra-packages', paquetes.join(':')]
recursos.each { comando += ['-S', it.path] }
if (new ProcessBuilder(comando).inheritIO().start().waitFor() != 0) {
    throw new IllegalStateException('aapt falló')
}
project.addCompileSourceRoot(generado.path)
project.addCompileSourceRoot(new File(project.basedir, 'stubs').path)

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = 'android_merged_manifest=' + manifiesto.path + '\nandroid_resource_apk=' + apk.path +
        '\nandroid_custom_package=com.torlerix.asistentedeumg\n'
