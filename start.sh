#!/usr/bin/env bash
# Starts the program: builds it if needed, starts the in-memory directory server with
# stubs/directory.ldif on the port of the registry's LDAPURL, runs the main of the class given
# (DraveFen.DraveFen_2 by default) with stubs/registry.ini, and stops the server after it.
set -euo pipefail
cd "$(dirname "$0")"
main=${1:-DraveFen.DraveFen_2}
registry=stubs/registry.ini

mvn -q -B -Dstyle.color=never test-compile dependency:build-classpath \
  -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
cp="target/classes:$(cat target/classpath.txt)"

setting() { sed -n "s/^$1=//p" "$registry" | head -n 1; }
url=$(setting LDAPURL)
port=${url##*:}
manager=$(setting LDAPDN)
password=$(printf 'System.out.print(DraveFen.Password.decryptPassword("%s"));\n/exit\n' \
  "$(setting LDAPPASSWD)" | jshell --feedback silent --class-path target/classes - 2>/dev/null)

java -cp "$cp" com.unboundid.ldap.listener.InMemoryDirectoryServerTool \
  --port "$port" --baseDN "$(setting CISCOBASE)" --ldifFile stubs/directory.ldif \
  --additionalBindDN "$manager" --additionalBindPassword "$password" > target/directory.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for i in $(seq 100); do
  (echo > "/dev/tcp/localhost/$port") 2>/dev/null && break
  kill -0 $server 2>/dev/null || { cat target/directory.log; exit 1; }
  sleep 0.2
done

java -Dregistry.file="$registry" -cp "$cp" "$main"
