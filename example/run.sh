#!/usr/bin/env bash
# Loads the schema and the sample data into MariaDB (database test), starts the FAST stand-in
# on a free local port, runs the example against it and stops the stand-in again.
# Arguments: DATABASE QUERY PAGE_SIZE DOC_INDEX FORMAT CUSTID CREDENTIALS
set -eu
cd "$(dirname "$0")/.."
mvn -B -q -Dstyle.color=never compile org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath -Dmdep.outputFile=target/classpath.txt
mariadb -h127.0.0.1 -uroot test < src/main/resources/books.sql
mariadb -h127.0.0.1 -uroot test < example/sample.sql
rm -f target/fast.port
java stubs/FastSearchStub.java 0 example/docs.tsv > target/fast.port &
fast=$!
trap 'kill $fast' EXIT
until [ -s target/fast.port ]; do sleep 0.2; done
java -cp "target/classes:$(cat target/classpath.txt)" example/BookSearchExample.java \
	"http://127.0.0.1:$(head -1 target/fast.port)/search" "$@"
