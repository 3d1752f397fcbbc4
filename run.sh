#!/bin/bash
# 启动MariaDB(加载schema)、stubs/中的替身和web应用；"bash run.sh test"运行测试而不启动应用
set -e
cd "$(dirname "$0")"

# MariaDB：数据库crawler，用户crawler/crawler
if ! mysqladmin ping --silent 2>/dev/null; then
	service mariadb start || (mysqld_safe >/dev/null 2>&1 &)
	for i in $(seq 30); do mysqladmin ping --silent 2>/dev/null && break; sleep 1; done
fi
mysql -uroot -e "CREATE DATABASE IF NOT EXISTS crawler DEFAULT CHARACTER SET utf8mb4;
	CREATE USER IF NOT EXISTS 'crawler'@'localhost' IDENTIFIED BY 'crawler';
	GRANT ALL ON crawler.* TO 'crawler'@'localhost';"
mysql -uroot --default-character-set=utf8mb4 crawler < src/main/resources/schema.sql

# 替身：商品接口(18080)、图片仓储server(18821)
mkdir -p target
port_open() { (echo > /dev/tcp/127.0.0.1/$1) 2>/dev/null; }
if ! port_open 18080; then
	nohup python3 stubs/itemapi/item_api.py 18080 > target/item_api.log 2>&1 &
fi
if ! port_open 18821; then
	mvn -B -q dependency:build-classpath -Dmdep.includeArtifactIds=msgpack-core -Dmdep.outputFile=target/msgpack.cp
	nohup java -cp "$(cat target/msgpack.cp)" stubs/imagestore/ImageStoreServer.java 18821 target/imagestore > target/imagestore.log 2>&1 &
fi
for i in $(seq 60); do port_open 18080 && port_open 18821 && break; sleep 1; done

if [ "$1" = "test" ]; then
	mvn -B test
else
	mvn -B jetty:run
fi
