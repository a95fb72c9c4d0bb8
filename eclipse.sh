#!/bin/bash
# Eclipse IDE をこのプラグインを入れて起動する (先に README のビルドコマンドを実行すること)
set -e
cd "$(dirname "$0")"
out=$PWD/target/eclipse
plugins=$out/plugins
rm -rf "$out"
mvn -B -q dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory="$plugins"
cp target/dictionary-*.jar "$plugins"

# バンドルではない jar をひとつのバンドルにまとめる: bundle 名前 バンドルの版 パッケージの版 jar...
bundle() {
	local name=$1 version=$2 packages=$3 dir=$out/$1
	shift 3
	for jar in "$@"; do
		unzip -qo "$plugins/$jar"-[0-9]*.jar -d "$dir" && rm "$plugins/$jar"-[0-9]*.jar
	done
	rm -rf "$dir/META-INF"
	{
		echo "Bundle-ManifestVersion: 2"
		echo "Bundle-SymbolicName: $name"
		echo "Bundle-Version: $version"
		echo "DynamicImport-Package: *"
		echo "Export-Package: "
		(cd "$dir" && find . -name '*.class' -printf '%h\n' | sort -u | cut -c3- | tr / . |
			sed "s/.*/ &;version=\"$packages\",/; \$s/,\$//")
	} > "$out/$name.mf"
	jar cfm "$plugins/$name.jar" "$out/$name.mf" -C "$dir" .
}
bundle org.apache.batik.css 1.17.0 1.3.0 batik-css batik-util batik-i18n batik-constants \
	batik-shared-resources xmlgraphics-commons xml-apis-ext
bundle org.apache.commons.jxpath 1.3.0 1.3.0 commons-jxpath

# フレームワークの設定: バンドル名のある jar をすべて入れる
for jar in "$plugins"/*.jar; do
	unzip -p "$jar" META-INF/MANIFEST.MF | grep -q '^Bundle-SymbolicName' || continue
	case $jar in
		*/org.eclipse.osgi-[0-9]*) framework=$jar; continue ;;
		*/org.apache.felix.scr-*|*/org.eclipse.equinox.common-*|*/org.eclipse.equinox.event-*) start=@2:start ;;
		*/org.eclipse.core.runtime-*) start=@start ;;
		*) start= ;;
	esac
	bundles=$bundles${bundles:+,}reference:file:$jar$start
done
mkdir -p "$out/configuration"
cat > "$out/configuration/config.ini" <<END
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
END
exec java -Dfile.encoding=UTF-8 -Dosgi.configuration.area="$out/configuration" \
	-jar "$framework" -consoleLog -data "$PWD/target/workspace" "$@"
