-- 实时爬虫的映射库(MariaDB)，可重复加载
CREATE TABLE IF NOT EXISTS website (
	id INT PRIMARY KEY AUTO_INCREMENT,
	name VARCHAR(64) NOT NULL UNIQUE
) DEFAULT CHARSET=utf8mb4;

-- 网站的原始品牌，stand_brand为映射到的标准品牌
CREATE TABLE IF NOT EXISTS orig_brand (
	web_id INT NOT NULL,
	orig_brand VARCHAR(255) NOT NULL,
	stand_brand VARCHAR(255),
	PRIMARY KEY (web_id, orig_brand)
) DEFAULT CHARSET=utf8mb4;

-- 收集到的原始类别与属性
CREATE TABLE IF NOT EXISTS orig_cat_attr (
	id INT PRIMARY KEY AUTO_INCREMENT,
	web_id INT NOT NULL,
	orig_cat VARCHAR(255) NOT NULL,
	orig_attr TEXT
) DEFAULT CHARSET=utf8mb4;

-- 原始类别、属性到标准类别、属性、目标类别的映射；orig_attr为NULL时不限属性
CREATE TABLE IF NOT EXISTS cat_attr_mapping (
	id INT PRIMARY KEY AUTO_INCREMENT,
	web_id INT NOT NULL,
	orig_cat VARCHAR(255) NOT NULL,
	orig_attr TEXT,
	cat VARCHAR(255),
	attr TEXT,
	ui_cat VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

INSERT IGNORE INTO website (name) VALUES ('淘宝网'), ('天猫');
