// Android build steps for a plain Maven build (no Gradle, no Android SDK), run by gmavenplus-plugin.
// The variable `step` comes from the execution's <properties>:
//
//   step=aars            (initialize)  unpack every <type>aar</type> dependency and put its
//                                      classes.jar on the class path (compile AND test)
//   step=resources       (generate-sources) compile + link the res of the project and of every
//                                      AAR, write R.txt, generate the R classes (project package
//                                      and every AAR package) into ${r.gen.dir}
//   Robolectric loads target/resources.ap_ itself (src/test/resources-filtered/.../test_config.properties)
//
// Resource tool, property aapt.flavor:
//   aapt   Debian's aapt (apt-get install aapt android-framework-res; v1, Android 10), linking
//          against ${aapt.framework} (Debian's framework-res.apk, API 29; aapt v1 cannot read
//          the resources.arsc of android-all 15). AAR res written for aapt2 are first rewritten
//          into a form aapt v1 accepts (target/res-aapt1/...; see aapt1Compat below).
//   aapt2  com.android.tools.build:aapt2:${aapt2.version}:linux from Maven (an x86-64 binary:
//          not for Arm machines), linking against the provided android-all (API 35).
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.jar.JarOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

// ---------------------------------------------------------------------------------------------
def props = project.properties
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aars')
def indexFile = new File(aarRoot, 'index.tsv')
def basedir = project.basedir
// -Dname=value on the command line wins over the POM's <properties>
def prop = { String k, String dflt = null -> session.userProperties.getProperty(k) ?: props.getProperty(k, dflt) }
def flavor = prop('aapt.flavor', 'aapt')

def run = { List<String> cmd, File logFile = null ->
    def pb = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true)
    def p = pb.start()
    def out = p.inputStream.text
    int rc = p.waitFor()
    if (logFile) logFile.text = out
    if (rc != 0) {
        log.error(out)
        throw new IllegalStateException("command failed (exit ${rc}): ${cmd.join(' ').take(2000)}")
    }
    if (out.trim()) log.debug(out)
    return out
}

// Resolve one artifact from the project's repositories (no project dependency needed).
def resolveArtifact = { String coords ->
    def repoSystem = session.container.lookup(org.eclipse.aether.RepositorySystem)
    def req = new org.eclipse.aether.resolution.ArtifactRequest(
            new org.eclipse.aether.artifact.DefaultArtifact(coords), project.remoteProjectRepositories, null)
    repoSystem.resolveArtifact(session.repositorySession, req).artifact.file
}

def unzipTo = { File zipFile, File dir ->
    dir.mkdirs()
    new ZipFile(zipFile).withCloseable { zip ->
        zip.entries().each { e ->
            def out = new File(dir, e.name)
            if (!out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) throw new IllegalStateException("bad entry ${e.name} in ${zipFile}")
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            zip.getInputStream(e).withCloseable { ins -> out.withOutputStream { os -> os << ins } }
        }
    }
}

// Library entries written by step 'aars': scope, groupId, artifactId, version, dir, package, res?
def readIndex = {
    indexFile.readLines().findAll { it }.collect { l ->
        def f = l.split('\t', -1)
        [scope: f[0], groupId: f[1], artifactId: f[2], version: f[3], dir: new File(f[4]), pkg: f[5], hasRes: f[6] == 'res']
    }
}

// =============================================================================================
if (step == 'aars') {
    def handler = new DefaultArtifactHandler('aar')
    handler.extension = 'jar'
    handler.language = 'java'
    handler.addedToClasspath = true
    def index = []
    int n = 0, fresh = 0
    def merged = []
    project.artifacts.findAll { it.type == 'aar' }.each { a ->
        if (a.file == null || !a.file.name.endsWith('.aar')) throw new IllegalStateException("AAR ${a} has no .aar file: ${a.file}")
        def dir = new File(aarRoot, "${a.groupId.replace('.', '/')}/${a.artifactId}/${a.baseVersion}")
        def stamp = new File(dir, '.unpacked-from')
        def id = "${a.file.absolutePath} ${a.file.length()} ${a.file.lastModified()}"
        if (!(stamp.isFile() && stamp.text == id)) {
            dir.deleteDir()
            unzipTo(a.file, dir)
            stamp.text = id
            fresh++
        }
        def classesJar = new File(dir, 'classes.jar')
        if (!classesJar.isFile()) throw new IllegalStateException("AAR ${a} has no classes.jar")
        def libJars = (new File(dir, 'libs').listFiles() ?: []).findAll { it.name.endsWith('.jar') }.sort()
        if (libJars) {
            // One artifact holds one file: merge classes.jar and libs/*.jar.
            def out = new File(dir, 'classes-merged.jar')
            if (!out.isFile() || out.lastModified() < stamp.lastModified()) {
                def seen = [] as Set
                new JarOutputStream(new FileOutputStream(out)).withCloseable { jos ->
                    ([classesJar] + libJars).each { j ->
                        new ZipFile(j).withCloseable { z ->
                            z.entries().findAll { !it.directory && seen.add(it.name) }.each { e ->
                                jos.putNextEntry(new ZipEntry(e.name))
                                z.getInputStream(e).withCloseable { ins -> jos << ins }
                                jos.closeEntry()
                            }
                        }
                    }
                }
            }
            classesJar = out
            merged << "${a.groupId}:${a.artifactId}"
        }
        // The class path fix: Maven resolves the project's dependencies once per build and
        // builds every class path (compile, test, surefire's) from these same objects.
        a.file = classesJar
        a.artifactHandler = handler
        n++
        def manifest = new File(dir, 'AndroidManifest.xml')
        def m = (manifest.isFile() ? manifest.text : '') =~ /package\s*=\s*"([^"]+)"/
        def pkg = m.find() ? m.group(1) : ''
        def res = new File(dir, 'res')
        boolean hasRes = res.isDirectory() && res.list().length > 0
        index << [a.scope, a.groupId, a.artifactId, a.baseVersion, dir.path, pkg, hasRes ? 'res' : ''].join('\t')
    }
    aarRoot.mkdirs()
    indexFile.text = index.join('\n') + '\n'
    if (merged) log.info("android.groovy: classes.jar + libs/*.jar merged for ${merged}")
    log.info("android.groovy: ${n} AARs on the class path as classes.jar (${fresh} unpacked now)")
    // For running kotlinc/javac by hand: the class paths as Maven now sees them.
    new File(target, 'compile-classpath.txt').text = project.compileClasspathElements.join(File.pathSeparator) + '\n'
    new File(target, 'test-classpath.txt').text = project.testClasspathElements.join(File.pathSeparator) + '\n'
    return
}

// =============================================================================================
// aapt v1 compatibility: rewrite an AAR's res folder (written for aapt2) into what aapt v1 takes.
//  - values: <id name="x"/>  ->  <item type="id" name="x"/>
//  - values: <macro name="m">body</macro> are dropped, and every "@macro/m" in any res file of
//    any library is replaced by the body (aapt2 does the same at compile time)
//  - values: <dimen name="d">30%</dimen>  ->  <item name="d" type="dimen" format="fraction">30%</item>
//  - values: an attr listed twice in one <declare-styleable> keeps its first entry, and a
//    framework attr listed there loses its format= (aapt v1 takes it for a redefinition)
//  - layouts etc.: "@id/x" becomes "@+id/x" (aapt v1 rejects a reference to an id that is
//    only declared further down the same file; aapt2 accepts it)
//  - xml files: inline <aapt:attr name="android:x"><child/></aapt:attr> becomes its own file
//    <dir>/<file>__aapt<N>.xml and the parent gets android:x="@<type>/<file>__aapt<N>"
//    (aapt2 does the same, naming them $<file>__<N>)
//  - folders for API levels above the framework's 29 (color-v31, values-v31...) are left out:
//    they name framework resources (android:lStar, system_accent colours) that API 29 lacks
//  - values: android:lStar (API 31) leaves the styleables; its index field is then written as an
//    alias of the library's own lStar attr (step resources)
def COMPAT_VERSION = 6   // raise when aapt1Compat changes, so cached copies are redone
def macroPattern = ~/(?s)<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/
def collectMacros = { File resDir, Map macros ->
    resDir.eachFileRecurse { f ->
        if (f.isFile() && f.parentFile.name.startsWith('values') && f.name.endsWith('.xml')) {
            def t = f.getText('UTF-8')
            if (t.contains('<macro')) (t =~ macroPattern).each { all, name, body -> macros[name] = body.trim() }
        }
    }
}
def dedupeStyleables = { String text ->
    text.replaceAll(~/(?s)<declare-styleable\b[^>]*>.*?<\/declare-styleable>/) { String block ->
        def seen = [] as Set
        block.replaceAll(~/(?s)<attr\b[^>]*?\bname="([^"]+)"[^>]*?(?:\/>|>.*?<\/attr>)/) { List g ->
            if (!seen.add(g[1])) return ''
            g[1].startsWith('android:') ? g[0].replaceAll(~/\sformat="[^"]*"/, '') : g[0]
        }
    }
}
def dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance()
dbf.namespaceAware = true
def AAPT_NS = 'http://schemas.android.com/aapt'
def ANDROID_NS = 'http://schemas.android.com/apk/res/android'
def writeDom = { org.w3c.dom.Node root, File out ->
    def tf = javax.xml.transform.TransformerFactory.newInstance().newTransformer()
    tf.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, 'UTF-8')
    tf.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, 'no')
    out.withWriter('UTF-8') { w -> tf.transform(new javax.xml.transform.dom.DOMSource(root), new javax.xml.transform.stream.StreamResult(w)) }
}
def extractInline
extractInline = { File f ->
    def doc = dbf.newDocumentBuilder().parse(f)
    def inl = doc.getElementsByTagNameNS(AAPT_NS, 'attr')
    if (inl.length == 0) return
    def dirName = f.parentFile.name
    def type = dirName.split('-')[0]
    def base = f.name[0..<f.name.lastIndexOf('.')]
    int counter = 0
    def nodes = (0..<inl.length).collect { inl.item(it) }
    def created = []
    nodes.each { org.w3c.dom.Element attrEl ->
        def parent = attrEl.parentNode as org.w3c.dom.Element
        def child = (0..<attrEl.childNodes.length).collect { attrEl.childNodes.item(it) }.find { it.nodeType == org.w3c.dom.Node.ELEMENT_NODE } as org.w3c.dom.Element
        def newName = "${base}__aapt${counter++}"
        def newDoc = dbf.newDocumentBuilder().newDocument()
        def imported = newDoc.importNode(child, true) as org.w3c.dom.Element
        newDoc.appendChild(imported)
        // carry the namespace declarations of the original root
        def rootAttrs = doc.documentElement.attributes
        (0..<rootAttrs.length).collect { rootAttrs.item(it) }.findAll { it.nodeName.startsWith('xmlns') }.each {
            if (!imported.hasAttribute(it.nodeName)) imported.setAttributeNS('http://www.w3.org/2000/xmlns/', it.nodeName, it.nodeValue)
        }
        def out = new File(f.parentFile, newName + '.xml')
        writeDom(newDoc, out)
        created << out
        def attrName = attrEl.getAttribute('name')   // e.g. android:drawable
        def (prefix, local) = attrName.contains(':') ? attrName.split(':', 2) : [null, attrName]
        if (prefix == 'android') parent.setAttributeNS(ANDROID_NS, 'android:' + local, "@${type}/${newName}")
        else if (prefix) parent.setAttributeNS(doc.documentElement.lookupNamespaceURI(prefix), attrName, "@${type}/${newName}")
        else parent.setAttribute(attrName, "@${type}/${newName}")
        parent.removeChild(attrEl)
    }
    writeDom(doc, f)
    created.each { extractInline(it) }   // nested inline resources
}
def aapt1Compat = { File src, File dst, Map macros ->
    dst.deleteDir()
    src.eachFileRecurse { f ->
        if (!f.isFile()) return
        def api = (f.parentFile.name =~ /-v(\d+)(-|$)/)
        if (api.find() && (api.group(1) as int) > 29) return
        def rel = src.toPath().relativize(f.toPath()).toString()
        def out = new File(dst, rel)
        out.parentFile.mkdirs()
        if (!f.name.endsWith('.xml')) { out.bytes = f.bytes; return }
        def t = f.getText('UTF-8')
        if (f.parentFile.name.startsWith('values')) {
            t = t.replaceAll(~/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                 .replaceAll(~/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
            // <dimen>30%</dimen>: aapt2 takes a fraction in a dimen, aapt v1 only as a typed item
            t = t.replaceAll(~/<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
            if (t.contains('<macro')) t = t.replaceAll(macroPattern, '')
            if (t.contains('<declare-styleable')) t = dedupeStyleables(t).replaceAll(~/<attr\s+name="android:lStar"\s*\/>/, '')
        }
        else if (t.contains('"@id/')) t = t.replace('"@id/', '"@+id/')
        if (t.contains('@macro/')) t = t.replaceAll(~/@macro\/([A-Za-z0-9_.]+)/) { all, name ->
            if (!macros.containsKey(name)) throw new IllegalStateException("unknown macro ${name} in ${f}")
            macros[name]
        }
        out.setText(t, 'UTF-8')
        if (t.contains(AAPT_NS) && !f.parentFile.name.startsWith('values')) extractInline(out)
    }
}

// R classes from R.txt: the project package gets every symbol; each AAR package gets the
// symbols listed in its own R.txt, with the ids of the final link (what AGP does for an app).
def parseRTxt = { File f ->
    def map = new LinkedHashMap<String, List<String>>()   // "type name" -> [javaType, type, name, value]
    f.eachLine { l ->
        if (!l.trim()) return
        def m = (l =~ /^(int\[\]|int) (\w+) (\w+) (.*)$/)
        if (!m.matches()) throw new IllegalStateException("bad R.txt line in ${f}: ${l}")
        map["${m.group(2)} ${m.group(3)}".toString()] = [m.group(1), m.group(2), m.group(3), m.group(4)]
    }
    map
}
def writeR = { String pkg, Collection<List<String>> entries, File outDir ->
    def byType = entries.groupBy { it[1] }
    def sb = new StringBuilder()
    sb << "/* Generated by build/android.groovy from target/R.txt. Do not edit. */\n"
    sb << "package ${pkg};\n\npublic final class R {\n  private R() {}\n"
    byType.keySet().sort().each { type ->
        sb << "  public static final class ${type} {\n    private ${type}() {}\n"
        byType[type].each { e ->
            sb << "    public static final ${e[0]} ${e[2]} = ${e[0] == 'int[]' ? e[3] : e[3]};\n"
        }
        sb << "  }\n"
    }
    sb << "}\n"
    def f = new File(outDir, pkg.replace('.', '/') + '/R.java')
    f.parentFile.mkdirs()
    f.setText(sb.toString(), 'UTF-8')
}

// Compile + link with the chosen tool. Returns [apk, rtxt].
def linkResources = { File manifest, File apkOut, File rTxtOut ->
    def libs = readIndex().findAll { it.hasRes && it.scope != 'test' }
    def mainRes = new File(basedir, 'src/main/res')
    if (flavor == 'aapt2') {
        def exe = new File(target, 'aapt2/aapt2')
        if (!exe.canExecute()) {
            def jar = resolveArtifact("com.android.tools.build:aapt2:jar:linux:${prop('aapt2.version')}")
            unzipTo(jar, exe.parentFile)
            exe.setExecutable(true)
        }
        def androidJar = project.artifacts.find { it.groupId == 'org.robolectric' && it.artifactId == 'android-all' }.file
        def flatRoot = new File(target, 'res-compiled')
        def rArgs = []
        libs.reverse().each { l ->   // -R: the LAST one wins a conflict, so dependencies first
            def out = new File(flatRoot, "${l.groupId}/${l.artifactId}-${l.version}.zip")
            def stamp = new File(l.dir, '.unpacked-from')
            if (!out.isFile() || out.lastModified() < stamp.lastModified()) {
                out.parentFile.mkdirs()
                run([exe.path, 'compile', '--dir', new File(l.dir, 'res').path, '-o', out.path])
            }
            rArgs += ['-R', out.path]
        }
        if (mainRes.isDirectory()) {
            def out = new File(flatRoot, 'main.zip')
            out.delete()
            run([exe.path, 'compile', '--dir', mainRes.path, '-o', out.path])
            rArgs += ['-R', out.path]
        }
        run([exe.path, 'link', '-I', androidJar.path, '--manifest', manifest.path, '--auto-add-overlay',
             '--output-text-symbols', rTxtOut.path, '-o', apkOut.path] + rArgs)
    } else {
        def fw = new File(prop('aapt.framework'))
        def compatRoot = new File(target, 'res-aapt1')
        def macros = [:]
        libs.each { collectMacros(new File(it.dir, 'res'), macros) }
        if (mainRes.isDirectory()) collectMacros(mainRes, macros)
        def sArgs = []
        if (mainRes.isDirectory()) {
            def out = new File(compatRoot, 'main')
            aapt1Compat(mainRes, out, macros)
            sArgs += ['-S', out.path]
        }
        libs.each { l ->   // -S: the FIRST one wins a conflict, so dependents first
            def out = new File(compatRoot, "${l.groupId}/${l.artifactId}/${l.version}")
            def stamp = new File(l.dir, '.unpacked-from')
            def done = new File(out, '.compat-from')
            def key = stamp.text + ' compat=' + COMPAT_VERSION
            if (!(done.isFile() && done.text == key)) {
                aapt1Compat(new File(l.dir, 'res'), out, macros)
                done.text = key
            }
            sArgs += ['-S', out.path]
        }
        def symDir = new File(target, "aapt1-symbols-${apkOut.name}")
        symDir.deleteDir(); symDir.mkdirs()
        run([prop('aapt.executable', 'aapt'), 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
             '-M', manifest.path, '-I', fw.path, '-F', apkOut.path,
             '-J', symDir.path, '--output-text-symbols', symDir.path] + sArgs +
            (new File(basedir, 'src/main/assets').isDirectory() ? ['-A', new File(basedir, 'src/main/assets').path] : []))
        def r = new File(symDir, 'R.txt')
        if (!r.isFile()) throw new IllegalStateException("aapt wrote no R.txt in ${symDir}")
        rTxtOut.bytes = r.bytes
    }
    log.info("android.groovy: ${flavor} linked ${libs.size()} AAR res folders + src/main/res with ${manifest.name} into ${apkOut.name}")
}

// =============================================================================================
if (step == 'resources') {
    def rGen = new File(prop('r.gen.dir'))
    rGen.deleteDir(); rGen.mkdirs()
    def manifest = new File(basedir, 'src/main/AndroidManifest.xml')
    def rTxt = new File(target, 'R.txt')
    linkResources(manifest, new File(target, 'resources.ap_'), rTxt)
    def all = parseRTxt(rTxt)
    all.findAll { k, e -> k ==~ /styleable \w+_lStar/ }.each { k, e ->
        def alias = e[2].replace('_lStar', '_android_lStar')
        all.putIfAbsent("styleable ${alias}".toString(), [e[0], e[1], alias, e[3]])
    }
    def mainPkg = ((manifest.text =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null })
    writeR(mainPkg, all.values(), rGen)
    int nPkgs = 1
    def dropped = []
    readIndex().findAll { it.hasRes && it.scope != 'test' && it.pkg && it.pkg != mainPkg }.groupBy { it.pkg }.each { pkg, ls ->
        def wanted = new LinkedHashMap<String, List<String>>()
        ls.each { l ->
            def libR = new File(l.dir, 'R.txt')
            if (libR.isFile()) parseRTxt(libR).keySet().each { k ->
                def e = all[k]
                // A library's R.txt also lists symbols of the versions IT was built against;
                // ones that the linked versions no longer have are dropped (as AGP does).
                if (e == null) dropped << "${pkg}: ${k}"
                else wanted[k] = e
            }
        }
        writeR(pkg, wanted.values(), rGen)
        nPkgs++
    }
    new File(target, 'R-dropped.txt').text = dropped.join('\n') + '\n'
    log.info("android.groovy: R classes for ${nPkgs} packages (${all.size()} symbols) in ${rGen}; " +
            "${dropped.size()} library symbols absent from the link dropped (target/R-dropped.txt)")
    return
}

throw new IllegalArgumentException("android.groovy: unknown step '${step}'")
